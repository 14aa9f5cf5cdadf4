/*
 * Binds each today-update row from its bean, loading the cover through GlideUtils and filling the
 * title, popularity, remark and tag texts. It also keeps its own reference to the bound list, so
 * getNovelId can map a clicked position back to that row's novel id.
 */
package com.garlatro.novel.home.novel

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garlatro.novel.R
import com.garlatro.novel.bean.netbean.HomeNovelToadyUpdateContentBean
import com.garlatro.novel.utils.GlideUtils

/**
 *
 * DESC：首页小说今日更新适配器
 */
class HomeNovelTodayUpdateAdapter(layoutResId: Int, data: ArrayList<HomeNovelToadyUpdateContentBean>) : BaseQuickAdapter<HomeNovelToadyUpdateContentBean, BaseViewHolder>(layoutResId, data) {

    /**
     * Holds the same list passed to the base adapter, so it reads the rows the adapter currently
     * shows.
     */
    var data = data

    override fun convert(helper: BaseViewHolder, item: HomeNovelToadyUpdateContentBean) {
        // The popularity text is the item's hots value with a label prefixed, for example hots 120
        // shows as "人气值：120".
        GlideUtils.load(item.coverpic, helper.getView<ImageView>(R.id.iv_home_novel_today_update))
        helper.setText(R.id.tv_home_novel_today_update_title, item.title)
                .setText(R.id.tv_home_novel_today_update_hots, "人气值：" + item.hots)
                .setText(R.id.tv_home_novel_today_update_remark, item.remark)
                .setText(R.id.tv_home_novel_today_update_tag, item.tag)

        // A null or empty tag hides the tag view; a non-empty tag shows it again on a recycled row.
        if (item.tag == null || item.tag!!.isEmpty()) {
            helper
                    .setGone(R.id.tv_home_novel_today_update_tag, false)
        } else {
            helper.setGone(R.id.tv_home_novel_today_update_tag, true)
        }

    }

    /**
     * The position must be inside the current list; the row's id is converted with toInt before it
     * is returned.
     */
    fun getNovelId(position: Int):Int{
        return data[position].id.toInt()
    }


}
