/*
 * Groups detail entries under one region, which is identified by a numeric id and a display name.
 */
package com.garlatro.novel.bean.netbean

data class HomeThreeContentContentBean(
    val list: List<HomeThreeContentDetailBean>,
    val region_id: Int,
    val region_name: String
)
