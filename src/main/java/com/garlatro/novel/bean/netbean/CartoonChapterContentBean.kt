/*
 * Holds one chapter's seven fields; coverpic is typed Any, unlike the other six String fields, so
 * readers must check its type before use.
 */
package com.garlatro.novel.bean.netbean

data class CartoonChapterContentBean(
        val anid: String,
        val chaps: String,
        val coverpic: Any,
        val create_time: String,
        val id: String,
        val info: String,
        val title: String //章节名
)
