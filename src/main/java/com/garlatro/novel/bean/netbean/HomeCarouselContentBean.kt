/*
 * Holds two String fields, pic and url, for one carousel entry.
 */
package com.garlatro.novel.bean.netbean

data class HomeCarouselContentBean(val pic: String, val url: String)
