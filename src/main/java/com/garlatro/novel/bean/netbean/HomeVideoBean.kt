/*
 * Wraps video entries in a mutable ArrayList, unlike the read-only List used for regions.
 */
package com.garlatro.novel.bean.netbean

data class HomeVideoBean(
    val items: ArrayList<HomeVideoContentBean>
)
