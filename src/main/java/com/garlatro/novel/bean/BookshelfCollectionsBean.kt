/*
 * Groups bookshelf books with their paging counts.
 */
package com.garlatro.novel.bean

/**
 * The val fixes only the reference; the list's contents stay mutable.
 */
data class BookshelfCollectionsBean(val items:ArrayList<BooksBean>,
                               val count:Int,
                               val total_pages:Int,
                               val page:String,
                               val size:Int
)
