/*
 * Carries one non-null share URL string.
 */
package com.garlatro.novel.bean.member

data class ShareUrlBean(
    val shareurl: String
)
