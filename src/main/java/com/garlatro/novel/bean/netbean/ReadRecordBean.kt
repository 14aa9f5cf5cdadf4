/*
 * Pairs ReadRecordContentBean items with Int fields count, total_pages, page and size.
 */
package com.garlatro.novel.bean.netbean

import java.util.ArrayList

data class ReadRecordBean(
    val items:ArrayList<ReadRecordContentBean>,
    val count:Int,
    val total_pages:Int,
    val page:Int,
    val size:Int
)
