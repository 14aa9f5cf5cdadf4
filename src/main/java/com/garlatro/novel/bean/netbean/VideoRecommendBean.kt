/*
 * Wraps a list of recommended video entries under the items field.
 */
package com.garlatro.novel.bean.netbean

import java.util.ArrayList

data class VideoRecommendBean(
        val items: ArrayList<VideoRecommendContentBean>
)
