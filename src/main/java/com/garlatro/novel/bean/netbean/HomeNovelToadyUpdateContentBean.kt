/*
 * Holds one item's fields as read-only strings, including a tag that HomeContentTypeBean lacks.
 */
package com.garlatro.novel.bean.netbean

data class HomeNovelToadyUpdateContentBean(
        val coverpic:String,
        val hots:String,
        val id:String,
        val remark:String,
        val tag:String,
        val title:String


)
