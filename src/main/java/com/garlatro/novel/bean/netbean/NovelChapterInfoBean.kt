/*
 * A plain class rather than a data class, so it has no generated equals, hashCode or copy; seven
 * fields are mutable, while pic and url are fixed.
 */
package com.garlatro.novel.bean.netbean

class NovelChapterInfoBean(
    var id: String,
    var anid: String,
    var title: String,
    var coverpic: String,
    var chaps: String,
    var info: String,
    var create_time: String,
    val pic: String,
    val url: String
)
