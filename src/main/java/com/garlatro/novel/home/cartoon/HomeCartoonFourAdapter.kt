/*
 * Binds cartoon entries to list rows, loading each cover picture into the row image and setting
 * the title and tag texts. It keeps the constructor's list in data so that getCartoonId can turn a
 * row position back into an entry id.
 */
package com.garlatro.novel.home.cartoon

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garlatro.novel.R
import com.garlatro.novel.bean.netbean.HomeCartoonContentBean
import com.garlatro.novel.utils.GlideUtils

class HomeCartoonFourAdapter : BaseQuickAdapter<HomeCartoonContentBean, BaseViewHolder> {

    var data: ArrayList<HomeCartoonContentBean>

    constructor(layoutResId: Int, data: ArrayList<HomeCartoonContentBean>) : super(
        layoutResId,
        data
    ) {
        this.data = data
    }

    override fun convert(helper: BaseViewHolder, item: HomeCartoonContentBean) {
        GlideUtils.load(item.coverpic, helper.getView(R.id.iv_home_cartoon_four_item))
        helper.setText(R.id.tv_home_cartoon_four_item_title, item.title)
            .setText(R.id.tv_home_cartoon_four_item_tag, item.tag)
    }

    fun getCartoonId(position: Int): Int {
        // Reads the list passed to the constructor, so a position outside its range throws
        // IndexOutOfBoundsException.
        return data[position].id.toInt()
    }
}
