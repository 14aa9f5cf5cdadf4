/*
 * Holds one item's fields as read-only values, with an Int id.
 */
package com.garlatro.novel.bean.netbean

data class HomeContentTypeBean(
        val coverpic:String,
        val hots:String,
        val id:Int,
        val remark:String,
        val title:String
)
