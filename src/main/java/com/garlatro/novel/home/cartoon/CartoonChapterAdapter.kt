/*
 * Lists a cartoon's chapters, showing each title and, when book details are known, either a blank
 * or the book's price depending on whether the chapter lies past paychapter.
 */
package com.garlatro.novel.home.cartoon

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garlatro.novel.R
import com.garlatro.novel.bean.netbean.NovelDetailChapterContentBean
import com.garlatro.novel.bean.netbean.NovelDetailContentBean

class CartoonChapterAdapter(
    layoutResId: Int,
    data: ArrayList<NovelDetailChapterContentBean>,
    var novelDetailContentBean: NovelDetailContentBean?
) : BaseQuickAdapter<NovelDetailChapterContentBean, BaseViewHolder>(layoutResId, data) {
    /**
     * Refers to the same list passed in as data, assigned in init.
     */
    var chapters: ArrayList<NovelDetailChapterContentBean>

    override fun convert(helper: BaseViewHolder, item: NovelDetailChapterContentBean) {
        helper.setText(R.id.tv_cartoon_detail_chapter, item.title)
        // With no details the price view is left untouched, so a recycled row may keep earlier
        // text.
        if (novelDetailContentBean != null) {
            // Chapters past the paid threshold show their price
            if (item.chaps.toInt() <= novelDetailContentBean!!.paychapter.toInt()) {
                helper.setText(R.id.tv_cartoon_detail_chapter_money, "")
            } else {
                helper.setText(R.id.tv_cartoon_detail_chapter_money, novelDetailContentBean!!.money)
            }
        }
    }

    init {
        chapters = data
    }
}
