/*
 * An immutable value of five strings describing a novel; equality and copy cover all five.
 */
package com.garlatro.novel.bean.netbean

data class NovelDetail(val id:String , val title : String ,
                       val coverpic : String,
                       val remark : String,
                       val tag : String)
