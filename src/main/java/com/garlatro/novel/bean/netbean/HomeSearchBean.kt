/*
 * Wraps a single list of HomeSearchContentBean results.
 */
package com.garlatro.novel.bean.netbean

import java.util.ArrayList

data class HomeSearchBean(
  val items:ArrayList<HomeSearchContentBean>
)
