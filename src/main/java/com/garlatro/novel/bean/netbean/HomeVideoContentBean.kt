/*
 * Describes one video entry; all eight fields, including money and create_time, are Strings, so
 * any numeric use needs parsing.
 */
package com.garlatro.novel.bean.netbean

data class HomeVideoContentBean(
    val coverpic: String,
    val create_time: String,
    val id: String,
    val isfw: String,
    val money: String,
    val remark: String,
    val title: String,
    val trys: String
)
