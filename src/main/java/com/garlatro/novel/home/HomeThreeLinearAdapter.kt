/*
 * Binds one entry of the vertical section list: its cover image, title, a popularity count behind
 * a fixed label, and a tag.
 */
package com.garlatro.novel.home

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garlatro.novel.R
import com.garlatro.novel.bean.netbean.HomeThreeContentDetailBean
import com.garlatro.novel.utils.GlideUtils

class HomeThreeLinearAdapter(layoutResId: Int, data: List<HomeThreeContentDetailBean>) :
    BaseQuickAdapter<HomeThreeContentDetailBean, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: HomeThreeContentDetailBean) {
        GlideUtils.load(item.infopic, helper.getView<ImageView>(R.id.iv_home_novel_today_update))
        // The remark view is hidden for every entry; the tag text is set here and its visibility
        // is decided below.
        helper.setText(R.id.tv_home_novel_today_update_title, item.title)
            .setText(R.id.tv_home_novel_today_update_hots, "人气值：" + item.hots)
            .setGone(R.id.tv_home_novel_today_update_remark, false)
            .setText(R.id.tv_home_novel_today_update_tag, item.tag)
        // A null or empty tag hides the view, so no blank badge takes up space.
        if (item.tag == null || item.tag.length == 0) {
            helper.setGone(R.id.tv_home_novel_today_update_tag, false)
        } else {
            helper.setGone(R.id.tv_home_novel_today_update_tag, true)
        }
    }
}
