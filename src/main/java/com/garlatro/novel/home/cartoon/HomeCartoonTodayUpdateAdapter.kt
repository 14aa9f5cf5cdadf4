/*
 * Binds cartoon entries to today-update rows, showing the info picture, the title, a popularity
 * line and the tag. The remark view is hidden on every row, and the tag view is shown only when
 * the tag has text. The constructor's list is also kept in data so that getNovelId can map a
 * position to an entry id.
 */
package com.garlatro.novel.home.cartoon

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garlatro.novel.R
import com.garlatro.novel.bean.netbean.HomeCartoonContentBean
import com.garlatro.novel.utils.GlideUtils

class HomeCartoonTodayUpdateAdapter : BaseQuickAdapter<HomeCartoonContentBean, BaseViewHolder> {

    var data: ArrayList<HomeCartoonContentBean>

    constructor(layoutResId: Int, data: ArrayList<HomeCartoonContentBean>) : super(
        layoutResId,
        data
    ) {
        this.data = data
    }

    override fun convert(helper: BaseViewHolder, item: HomeCartoonContentBean) {
        GlideUtils.load(item.infopic, helper.getView(R.id.iv_home_novel_today_update))
        // The hots value is prefixed with the label; hots 1200 renders as 人气值：1200. setGone with
        // false hides the remark view on every bind.
        helper.setText(R.id.tv_home_novel_today_update_title, item.title)
            .setText(R.id.tv_home_novel_today_update_hots, "人气值：${item.hots}")
            .setGone(R.id.tv_home_novel_today_update_remark, false)
            .setText(R.id.tv_home_novel_today_update_tag, item.tag)
        // The tag view is hidden when the tag is null or empty, and shown again otherwise.
        if (item.tag == null || item.tag!!.length == 0)
            helper.setGone(R.id.tv_home_novel_today_update_tag, false)
        else
            helper.setGone(R.id.tv_home_novel_today_update_tag, true)
    }

    /**
     * Uses the same position-to-id lookup as the four-item adapter; an out-of-range position
     * throws.
     */
    fun getNovelId(position: Int): Int {
        return data[position].id.toInt()
    }
}
