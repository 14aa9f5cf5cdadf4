/*
 * Binds cartoon content entries for the voice tab's today section: cover via GlideUtils, title, a
 * fixed label followed by the hots value, and tag.
 */
package com.garlatro.novel.home.voice

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garlatro.novel.R
import com.garlatro.novel.bean.netbean.HomeCartoonContentBean
import com.garlatro.novel.utils.GlideUtils

class HomeVoiceFourTodayAdapter(layoutResId: Int, private var data: ArrayList<HomeCartoonContentBean>) :
    BaseQuickAdapter<HomeCartoonContentBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: HomeCartoonContentBean) {
        GlideUtils.load(item.coverpic, helper.getView(R.id.iv_home_novel_today_update))
        helper.setText(R.id.tv_home_novel_today_update_title,item.title)
            .setText(R.id.tv_home_novel_today_update_hots,"人气值：${item.hots}")
            .setText(R.id.tv_home_novel_today_update_tag,item.tag)
            .setGone(R.id.tv_home_novel_today_update_remark,false)
    }


    /**
     * Converts the stored id with toInt, and position must lie within the constructor list.
     */
    fun getNovelId(position: Int): Int {
        return data[position].id.toInt()
    }
}
