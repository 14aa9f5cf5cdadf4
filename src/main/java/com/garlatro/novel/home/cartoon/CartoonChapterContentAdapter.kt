package com.garlatro.novel.home.cartoon

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garlatro.novel.R
import com.garlatro.novel.utils.GlideUtils

/**
 * The pictures of a cartoon chapter, one row per picture url. The urls are copied, so addData
 * can append to them.
 */
class CartoonChapterContentAdapter(layoutResId: Int, data: List<String>?) :
    BaseQuickAdapter<String, BaseViewHolder>(layoutResId, ArrayList(data ?: emptyList())) {

    override fun convert(helper: BaseViewHolder, item: String) {
        GlideUtils.load(item, helper.getView<ImageView>(R.id.iv_cartoon_chapter_content))
    }
}
