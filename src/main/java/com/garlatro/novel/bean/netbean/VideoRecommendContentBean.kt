/*
 * Holds one recommended entry; its id is an Int, unlike VideoDetailContentBean's String id.
 */
package com.garlatro.novel.bean.netbean

data class VideoRecommendContentBean (
        val id:Int,
        val title:String
)
