/*
 * Binds each comment row: it loads the author's avatar through GlideUtils and fills the nickname,
 * creation time and comment text from the bean.
 */
package com.garlatro.novel.home.novel

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garlatro.novel.R
import com.garlatro.novel.bean.NovelCommemtBean
import com.garlatro.novel.utils.GlideUtils

/**
 *
 * DESC：小说评论列表的适配器
 */
class NovelCommentListAdapter(layoutResId: Int, data: ArrayList<NovelCommemtBean>) : BaseQuickAdapter<NovelCommemtBean, BaseViewHolder>(layoutResId, data) {

    /**
     * Keeps a reference to the same list handed to the base adapter.
     */
    var data = data

    override fun convert(helper: BaseViewHolder, item: NovelCommemtBean) {

        GlideUtils.load(item.headimg, helper.getView<ImageView>(R.id.imgv_comment_avatar))

        helper.setText(R.id.ll_comment_item_name, item.nickname)
                .setText(R.id.ll_comment_item_date, item.create_time)
                .setText(R.id.tv_comment_text, item.content)

    }
}
