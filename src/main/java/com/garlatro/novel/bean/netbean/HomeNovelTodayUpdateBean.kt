/*
 * Wraps a single list of HomeNovelToadyUpdateContentBean entries.
 */
package com.garlatro.novel.bean.netbean

import java.util.ArrayList

data class HomeNovelTodayUpdateBean(
  val items:ArrayList<HomeNovelToadyUpdateContentBean>
)
