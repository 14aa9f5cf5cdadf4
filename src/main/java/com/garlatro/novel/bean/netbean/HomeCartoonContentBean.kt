/*
 * Keeps seven non-null String fields for one item, and data class equality compares every one of
 * them.
 */
package com.garlatro.novel.bean.netbean

data class HomeCartoonContentBean(
    val coverpic: String,
    val hots: String,
    val id: String,
    val infopic: String,
    val remark: String,
    val tag: String,
    val title: String
)
