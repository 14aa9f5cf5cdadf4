/*
 * Binds a list of NovelDetail records into image-and-text rows for a RecyclerView. The holder
 * looks up its six views once, when it is created. onBindViewHolder fills those views from the
 * record at the given position and loads the cover picture through GlideUtils. A click on the row
 * container is passed to onItemClickListener, together with the view, the position and the record.
 */
package com.garlatro.novel.home.novel.classify

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.garlatro.novel.R
import com.garlatro.novel.bean.netbean.NovelDetail
import com.garlatro.novel.membership.BaseViewHolder
import com.garlatro.novel.utils.GlideUtils

class NovelClassifyAdapter(context:Context, datas: List<NovelDetail>) : RecyclerView.Adapter<NovelClassifyAdapter.NovelViewHolder>() {

    val context:Context
    /**
     * Read on every bind and for the item count, and kept as given, so a caller that replaces or
     * changes the list has to notify the adapter itself.
     */
    var datas:List<NovelDetail>
    /**
     * Has to be set before rows are bound, because a row bound while it is null gets no click
     * handler.
     */
    var onItemClickListener: OnItemClickListener? = null

    open class NovelViewHolder(val view: View):BaseViewHolder(view){

        var title : TextView? = view.findViewById(R.id.tv_img_text_title)
        var subTitle : TextView? = view.findViewById(R.id.tv_img_text_subTitle)
        var digest : TextView? = view.findViewById(R.id.tv_img_text_digest)
        var tag : TextView? = view.findViewById(R.id.tv_img_text_bottom)
        var picture : ImageView? = view.findViewById(R.id.imgv_img_text_pic)
        var container : LinearLayout? = view.findViewById(R.id.ll_img_text_container)
    }

    init {
        this.datas = datas
        this.context = context
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NovelViewHolder {

        val view: View = LayoutInflater.from(context).inflate(R.layout.item_img_text_layout, parent, false)
        return NovelViewHolder(view)
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onBindViewHolder(holder: NovelViewHolder, position: Int) {

        holder.title!!.text = datas[position].title
        // The popularity line always shows a fixed placeholder, not a value from the record.
        holder.subTitle!!.text = "人气:--"
        holder.digest!!.text = datas[position].remark
        holder.tag!!.text = datas[position].tag
        GlideUtils.load(datas[position].coverpic,holder.picture)
        if (onItemClickListener != null) {
            holder.container?.setOnClickListener {
                onItemClickListener!!.onItemClick(it,position,datas[position])
            }
        }

    }

    interface OnItemClickListener {
        public fun onItemClick(view: View, position: Int, any: Any)
    }
}
