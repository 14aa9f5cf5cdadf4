/*
 * Holds six required String fields, btype among them; no field has a default.
 */
package com.garlatro.novel.bean.netbean

data class NovelNewInterestBean(
    val coverpic: String,
    val id: String,
    val infopic: String,
    val tag: String,
    val title: String,
    val btype:String
)
