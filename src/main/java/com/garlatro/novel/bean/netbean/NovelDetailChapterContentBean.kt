/*
 * Holds one chapter entry of five strings and is the element type of NovelDetailChapterBean.items.
 */
package com.garlatro.novel.bean.netbean

data class NovelDetailChapterContentBean(val anid : String , val chaps : String,
                                         val id : String,
                                         val title : String,
                                         val info : String)
