/*
 * Wraps a list of NovelDetailChapterContentBean entries with the same integer paging fields as the
 * comment list.
 */
package com.garlatro.novel.bean.netbean

data class NovelDetailChapterBean(val items:ArrayList<NovelDetailChapterContentBean>,
                                  val count:Int , val total_pages : Int,
                              val page : Int , val size :  Int)
