/*
 * Holds one page of NovelDetail items with its paging figures, all given as Strings.
 */
package com.garlatro.novel.bean.netbean

data class NovelClassifyBean(
    val items: ArrayList<NovelDetail>,
    val count: String,
    val total_pages: String,
    val page: String,
    val size: String
)
