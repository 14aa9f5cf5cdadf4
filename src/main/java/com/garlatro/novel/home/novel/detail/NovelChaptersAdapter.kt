/*
 * Renders one row per chapter and hides the loading and play indicators on each row. Every row
 * shows the chapter title with fixed padding and text size. Rows whose position is at or past
 * paychapter also get a dark yellow price label built from payMoney.
 */
package com.garlatro.novel.home.novel.detail

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garlatro.novel.R
import com.garlatro.novel.bean.netbean.NovelDetailChapterContentBean

class NovelChaptersAdapter : BaseQuickAdapter<NovelDetailChapterContentBean, BaseViewHolder> {

    var data : ArrayList<NovelDetailChapterContentBean>
    val payMoney: String
    val context:Context
    val paychapter : Int

    constructor(context : Context, layoutResId : Int , data : ArrayList<NovelDetailChapterContentBean>, paychapter : Int, payMoney:String) : super(layoutResId , data){
        this.data = data
        this.context = context
        this.paychapter = paychapter
        this.payMoney = payMoney
    }

    override fun convert(helper: BaseViewHolder, item: NovelDetailChapterContentBean) {

        helper.setGone(R.id.avi_novel_detail_chapter,false)
        helper.setGone(R.id.iv_novel_detail_play,false)
        helper.setText(R.id.tv_novel_detail_chapter_text,item.title)

        val container = helper.getView<LinearLayout>(R.id.ll_novel_detail_chapter_container)
        container.setPadding(0,6,0,6)
        val text = helper.getView<TextView>(R.id.tv_novel_detail_chapter_text)
        text.setPadding(50,0,0,6)
        text.textSize = 16f
        val subText = helper.getView<TextView>(R.id.tv_novel_detail_chapter_subtext)

        // With paychapter 9 and payMoney "0.50", rows 0 to 8 hide the label and rows from 9 on
        // show "0.50书币". The else branch is needed because a recycled holder can still show the
        // label from an earlier paid row.
        if(paychapter <= helper.position){
            subText.visibility = View.VISIBLE
            subText.text = payMoney + "书币"
            subText.setTextColor(context.resources.getColor(R.color.dark_yellow))
        }else{
            subText.visibility = View.GONE
        }

    }
}
