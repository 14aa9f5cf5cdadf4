/*
 * Holds one entry's display fields; every value, including hots and id, is a String.
 */
package com.garlatro.novel.bean.netbean

data class HomeThreeContentDetailBean(
    val coverpic: String,
    val hots: String,
    val id: String,
    val infopic: String,
    val remark: String,
    val tag: String,
    val title: String
)
