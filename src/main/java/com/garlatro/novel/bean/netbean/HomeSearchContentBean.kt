/*
 * Holds one search result: five string fields plus isfw, the only Int field.
 */
package com.garlatro.novel.bean.netbean

data class HomeSearchContentBean(
    val coverpic: String,
    val hots: String,
    val id: String,
    val remark: String,
    val title: String,
    val isfw:Int,
)
