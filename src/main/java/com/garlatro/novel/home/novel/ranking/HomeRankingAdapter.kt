/*
 * Binds ranking rows: cover, title, remark, tag and a rank number. The first row gets an orange
 * badge and every other row gets a grayscale badge. getRankingId maps a clicked position back to
 * its item's id for navigation.
 */
package com.garlatro.novel.home.novel.ranking

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garlatro.novel.R
import com.garlatro.novel.bean.netbean.NovelDetail
import com.garlatro.novel.utils.GlideUtils

class HomeRankingAdapter(layoutResId: Int, var data: ArrayList<NovelDetail>) : BaseQuickAdapter<NovelDetail, BaseViewHolder>(layoutResId, data) {
    /**
     * Built once on the first non-top row, then shared by all later rows.
     */
    var grayColorFilter: ColorMatrixColorFilter? = null
    override fun convert(helper: BaseViewHolder, item: NovelDetail) {
        GlideUtils.load(item.coverpic, helper.getView(R.id.iv_home_ranking_item))
        helper.setText(R.id.tv_home_ranking_item_title, item.title)
                .setText(R.id.tv_home_ranking_item_remark, item.remark)
                .setText(R.id.tv_home_ranking_item_tag, item.tag)

        val ivNum = helper.getView<ImageView>(R.id.iv_home_ranking_num)
        val tvNum = helper.getView<TextView>(R.id.tv_home_ranking_item_num)


        if (helper.layoutPosition == 0) {
            ivNum.setImageResource(R.mipmap.icon_focus)
            // A recycled view may still carry the gray filter from another row, so it is cleared
            // here.
            ivNum.colorFilter = null
            tvNum.setTextColor(mContext.resources.getColor(R.color.orange))
        } else {
            ivNum.setImageResource(R.mipmap.icon_focus)
            if (grayColorFilter == null) {
                val matrix = ColorMatrix()
                // Saturation 0 turns the icon grayscale.
                matrix.setSaturation(0f)
                grayColorFilter = ColorMatrixColorFilter(matrix)
            }
            ivNum.colorFilter = grayColorFilter
            tvNum.setTextColor(mContext.resources.getColor(R.color.gray))
        }
        // Rank is position plus one, so position 0 shows "1".
        tvNum.text = (helper.layoutPosition + 1).toString()

    }

    fun getRankingId(position: Int): Int {
        // The position indexes the same list that was given to the base adapter.
        return data[position].id.toInt()
    }
}
