/*
 * Binds each home video entry to a row (cover through GlideUtils, title, remark) and maps a
 * clicked position back to that entry's id.
 */
package com.garlatro.novel.home.video

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garlatro.novel.R
import com.garlatro.novel.bean.netbean.HomeVideoContentBean
import com.garlatro.novel.utils.GlideUtils

class HomeVideoAdapter(layoutResId: Int, private var data: ArrayList<HomeVideoContentBean>) :
    BaseQuickAdapter<HomeVideoContentBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: HomeVideoContentBean) {
        GlideUtils.load(item.coverpic, helper.getView(R.id.iv_home_video_item))
        helper.setText(R.id.tv_home_video_item_title,item.title)
            .setText(R.id.tv_home_video_item_remark,item.remark)
    }


    /**
     * Reads the list given to the constructor, so position must lie within its bounds or the
     * access throws.
     */
    fun getVideoId(position: Int): Int {
        return data[position].id.toInt()
    }
}
