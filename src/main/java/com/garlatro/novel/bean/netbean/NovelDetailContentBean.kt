/*
 * Holds one novel's detail record as String fields, plus an Int in iscollect and a list of
 * NovelCommemtBean entries in comments.
 */
package com.garlatro.novel.bean.netbean

import com.garlatro.novel.bean.NovelCommemtBean

/**
 * Only iscollect is a var, so only it can be reassigned after construction; the data-class
 * equality covers every field.
 */
data class NovelDetailContentBean(
        val author: String,
        val coverpic: String,
        val create_time: String,
        val hots: String,
        val id: String,
        val infopic: String,
        var iscollect: Int,
        val isfw: String,
        val islong: String,
        val isnew: String,
        val iswz: String,
        val likes: String,
        val remark: String,
        val tag: String,
        val thermal: String,
        val title: String,
        val rand: String,
        val paychapter: String,
        val money: String,
        val comments:ArrayList<NovelCommemtBean>,
        val chaps:String
)
