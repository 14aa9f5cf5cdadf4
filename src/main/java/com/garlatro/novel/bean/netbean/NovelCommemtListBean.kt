/*
 * Carries a list of NovelCommemtBean items with four integer paging fields.
 */
package com.garlatro.novel.bean.netbean

import com.garlatro.novel.bean.NovelCommemtBean

/**
 * It is not a data class, so equality is by reference.
 */
class NovelCommemtListBean(val items:ArrayList<NovelCommemtBean>,
                                val count : Int,
                                val total_pages : Int,
                                val page : Int,
                                val size : Int)
