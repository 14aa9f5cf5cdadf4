/*
 * Binds each reading record to a row showing its cover, title, remark and time, plus a checkbox.
 * The checkbox's visibility follows an edit-mode flag, and its state mirrors isSelect. Taps go
 * back to MyReadRecordActivity.updateClick.
 */
package com.garlatro.novel.home.readrecord

import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garlatro.novel.R
import com.garlatro.novel.bean.home.ReadRecordList
import com.garlatro.novel.utils.GlideUtils
import com.wzb.imagecheckbox.ImageCheckBox

class MyReadRecordAdapter (layoutResId: Int, data:ArrayList<ReadRecordList>) : BaseQuickAdapter<ReadRecordList, BaseViewHolder>(layoutResId, data) {

    var data = data

    /**
     * Changed only through setShowImageCheckBox, which redraws every row.
     */
    private var isShowImageCheckBox = false

    override fun convert(helper: BaseViewHolder, item: ReadRecordList) {
        GlideUtils.load(item.record.coverpic,helper.getView<ImageView>(R.id.iv_my_read_record))
        helper.setText(R.id.tv_my_read_record_title,item.record.title)
                .setText(R.id.tv_my_read_record_remake,item.record.remark)
                .setText(R.id.tv_my_read_record_time,item.record.create_time)

        val checkBox = helper.getView<ImageCheckBox>(R.id.icb_my_read_record)

        if(isShowImageCheckBox){
            checkBox.visibility = View.VISIBLE
        }else{
            checkBox.visibility = View.GONE
        }

        // Set on every bind because rows are recycled.
        checkBox.setChecked(item.isSelect)
        // mContext must be a MyReadRecordActivity for this cast to succeed.
        checkBox.setOnClickListener {
            (mContext as MyReadRecordActivity).updateClick(helper.layoutPosition)
        }
    }

    fun setShowImageCheckBox(show:Boolean){
        this.isShowImageCheckBox = show
        notifyDataSetChanged()
    }
}
