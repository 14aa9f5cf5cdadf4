/*
 * Wraps one list of NovelDetail entries rather than a home-specific item type.
 */
package com.garlatro.novel.bean.netbean

import java.util.ArrayList

data class HomeRankingBean(
  val items:ArrayList<NovelDetail>,
)
