/*
 * Holds one entry's id, title, tag, coverpic and infopic, all as strings.
 */
package com.garlatro.novel.bean.netbean

data class NovelVipContentBean(
    val coverpic:String,
    val id:String,
    val infopic:String,
    val tag:String,
    val title:String
)
