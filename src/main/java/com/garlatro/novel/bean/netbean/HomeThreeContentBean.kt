/*
 * Wraps a list of regions, each holding its own list of detail entries.
 */
package com.garlatro.novel.bean.netbean

data class HomeThreeContentBean(
    val items: List<HomeThreeContentContentBean>
)
