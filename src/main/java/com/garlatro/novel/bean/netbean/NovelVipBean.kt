/*
 * Groups three lists of NovelVipContentBean, each paired with its itemsN_title string, plus one
 * tag.
 */
package com.garlatro.novel.bean.netbean

import java.util.ArrayList

data class NovelVipBean(
    val items1:ArrayList<NovelVipContentBean>,
    val items1_title:String,
    val items2:ArrayList<NovelVipContentBean>,
    val items2_title:String,
    val items3:ArrayList<NovelVipContentBean>,
    val items3_title:String,
    val tag:String
)
