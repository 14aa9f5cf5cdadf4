/*
 * Wraps the carousel entries in one list, and data class equality compares that list.
 */
package com.garlatro.novel.bean.netbean

data class HomeCarouselBean(val items: List<HomeCarouselContentBean>)
