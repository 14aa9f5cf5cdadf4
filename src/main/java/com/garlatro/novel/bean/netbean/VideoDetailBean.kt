/*
 * Wraps a single video's detail record under the items field.
 */
package com.garlatro.novel.bean.netbean

data class VideoDetailBean(
        val items: VideoDetailContentBean
)
