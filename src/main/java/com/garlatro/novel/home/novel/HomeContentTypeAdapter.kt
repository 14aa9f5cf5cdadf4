/*
 * Binds content detail entries to list rows, loading the cover picture into the image view and
 * setting the title and remark texts. Unlike the cartoon adapters, it keeps no separate list and
 * has no id lookup.
 */
package com.garlatro.novel.home.novel

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garlatro.novel.R
import com.garlatro.novel.bean.netbean.HomeThreeContentDetailBean
import com.garlatro.novel.utils.GlideUtils

class HomeContentTypeAdapter(
    layoutResId: Int,
    data: List<HomeThreeContentDetailBean>
) : BaseQuickAdapter<HomeThreeContentDetailBean, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: HomeThreeContentDetailBean) {
        GlideUtils.load(
            item.coverpic,
            helper.getView(R.id.iv_home_content_type)
        )
        helper.setText(R.id.tv_home_content_title, item.title)
            .setText(R.id.tv_home_content_remark, item.remark)
    }

}
