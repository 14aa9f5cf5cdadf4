/*
 * Read-only book record; all fields are strings except the integer btype.
 */
package com.garlatro.novel.bean

data class BooksBean(
    val id:String,
    val title:String,
    val anid:String,
    val coverpic:String,
    val create_time:String,
    val btype:Int
)
