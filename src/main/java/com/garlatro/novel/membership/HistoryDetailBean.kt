/*
 * One history entry with only string fields, of which the adapter shows create_time, type and
 * value.
 */
package com.garlatro.novel.membership

data class HistoryDetailBean(
    val id: String,
    val user_id: String,
    val anid: String,
    val chaps: String,
    val type: String,
    val value: String,
    val action: String,
    val create_time: String
)
