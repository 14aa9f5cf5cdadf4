/*
 * Holds one video's detail fields, all non-null Strings except is_pay.
 */
package com.garlatro.novel.bean.netbean

/**
 * is_pay is the only numeric field here; money and trys stay Strings.
 */
data class VideoDetailContentBean(
        val appid: String,
        val coverpic: String,
        val create_time: String,
        val fileid: String,
        val id: String,
        val isfw: String,
        val money: String,
        val remark: String,
        val title: String,
        val trys: String,
        val info: String,
        val is_pay: Int
)
