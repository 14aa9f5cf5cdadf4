/*
 * Shows a book's tags as plain text rows, one String per row.
 */
package com.garlatro.novel.home.novel.detail

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garlatro.novel.R

class NovelDetailTagAdapter(layoutResId: Int, var data: ArrayList<String>) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {

    private val colorMap = mutableMapOf<String, Int>(
            "搞笑" to Color.RED,
            "搞笑" to Color.GREEN,
            "冒险" to Color.YELLOW,
            "后宫" to Color.BLUE,
            "仙侠" to Color.CYAN,
            "热血" to Color.GRAY,
            "恋爱" to Color.DKGRAY,
            "战斗" to Color.LTGRAY,
            "历史" to Color.MAGENTA
    )

    override fun convert(helper: BaseViewHolder, item: String) {
        // Each row sets only the tag text; colorMap is not consulted.
        helper.setText(R.id.tv_novel_detail_tag, item)
    }

}
