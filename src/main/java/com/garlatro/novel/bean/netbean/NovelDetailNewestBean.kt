/*
 * Holds a record of three String fields: create_time, id and title.
 */
package com.garlatro.novel.bean.netbean

 data class NovelDetailNewestBean(
    val create_time: String,
    val id: String,
    val title: String
)
