/*
 * Holds eight string fields for one item; as a data class, equality compares every field.
 */
package com.garlatro.novel.bean.netbean

data class ReadRecordContentBean(
    val id:String,
    val title:String,
    val anid:String,
    val coverpic:String,
    val remark:String,
    val create_time:String,
    val btype:String,
    val chaps:String
)
