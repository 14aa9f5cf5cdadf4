/*
 * Binds each recommended video to a row that shows only its title. It returns the id at a clicked
 * position from the list given to the constructor, which must contain that position.
 */
package com.garlatro.novel.home.video

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garlatro.novel.R
import com.garlatro.novel.bean.netbean.VideoRecommendContentBean

class VideoRecommendAdapter(layoutResId: Int, private var data: ArrayList<VideoRecommendContentBean>) :
    BaseQuickAdapter<VideoRecommendContentBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: VideoRecommendContentBean) {
        helper.setText(R.id.tv_recommend_video_title,item.title)
    }


    fun getVideoId(position: Int): Int {
        return data[position].id
    }
}
