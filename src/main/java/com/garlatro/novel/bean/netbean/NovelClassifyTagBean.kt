/*
 * Pairs a tag's String id with its display name.
 */
package com.garlatro.novel.bean.netbean

data class NovelClassifyTagBean(
    val id: String,
    val name: String
)
