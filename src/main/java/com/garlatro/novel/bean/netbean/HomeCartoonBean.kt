/*
 * Groups four item lists, each set beside its own title string, plus one tag string. Each list is
 * a mutable java.util.ArrayList, so holders can change its contents even though val blocks
 * reassignment.
 */
package com.garlatro.novel.bean.netbean

import java.util.ArrayList

data class HomeCartoonBean(
    val items1: ArrayList<HomeCartoonContentBean>,
    val items1_title: String,
    val items2: ArrayList<HomeCartoonContentBean>,
    val items2_title: String,
    val items3: ArrayList<HomeCartoonContentBean>,
    val items3_title: String,
    val items4: ArrayList<HomeCartoonContentBean>,
    val items4_title: String,
    val tag: String
)
