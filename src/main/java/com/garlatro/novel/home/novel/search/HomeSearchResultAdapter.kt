package com.garlatro.novel.home.novel.search

import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garlatro.novel.R
import com.garlatro.novel.bean.netbean.HomeSearchContentBean
import com.garlatro.novel.utils.GlideUtils

class HomeSearchResultAdapter(layoutResId: Int, data: ArrayList<HomeSearchContentBean>) : BaseQuickAdapter<HomeSearchContentBean, BaseViewHolder>(layoutResId, data) {
    /**
     * Own reference to the list given to the constructor. getDataList and setData read and replace
     * only this field. The base adapter keeps the list it was constructed with.
     */
    private var data = data
    override fun convert(helper: BaseViewHolder, item: HomeSearchContentBean) {
        val imageView = helper.getView<ImageView>(R.id.iv_search_result)
        GlideUtils.load(item.coverpic, imageView)
        helper.setText(R.id.tv_search_result_title, item.title)
                .setText(R.id.tv_search_result_remake, item.remark)
        val ivIsFw = helper.getView<ImageView>(R.id.iv_search_is_fw)
        if (item.isfw == 2) {
            ivIsFw.visibility = View.INVISIBLE
        } else {
            ivIsFw.visibility = View.VISIBLE
        }
    }

    fun getDataList(): ArrayList<HomeSearchContentBean> {
        return data
    }

    fun setData(data: ArrayList<HomeSearchContentBean>) {
        this.data = data
    }


}
