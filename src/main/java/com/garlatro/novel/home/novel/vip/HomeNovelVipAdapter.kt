/*
 * Binds VIP grid items. convert loads each item's coverpic into the image view and sets its title.
 * getNovelId maps a tapped position to that item's id as an Int. The class keeps its own data
 * field, which getDataList returns and setData replaces, and getNovelId reads that field.
 */
package com.garlatro.novel.home.novel.vip

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garlatro.novel.R
import com.garlatro.novel.bean.netbean.NovelVipContentBean
import com.garlatro.novel.utils.GlideUtils

class HomeNovelVipAdapter(layoutResId: Int, data: ArrayList<NovelVipContentBean>) : BaseQuickAdapter<NovelVipContentBean, BaseViewHolder>(layoutResId, data) {

    private var data = data

    override fun convert(helper: BaseViewHolder, item: NovelVipContentBean) {
        val view = helper.getView<ImageView>(R.id.iv_home_novel_vip_item)
        GlideUtils.load(item.coverpic, view)
        helper.setText(R.id.tv_home_novel_vip_item, item.title)
    }

    fun getDataList(): ArrayList<NovelVipContentBean> {
        return data
    }

    fun setData(data: ArrayList<NovelVipContentBean>) {
        this.data = data
    }


    /**
     * The position must lie within the data list, or the list access throws.
     */
    fun getNovelId(position: Int): Int {
        return data[position].id.toInt()
    }

}
