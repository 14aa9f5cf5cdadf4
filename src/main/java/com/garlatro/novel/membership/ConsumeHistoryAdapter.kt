/*
 * Binds HistoryDetailBean entries to three-column rows showing time, type, and value with a 书币
 * suffix. The owner replaces data from outside and calls notifyDataSetChanged, and getItemCount
 * and binding always read the current list. An optional listener receives clicks together with the
 * row position and its entry.
 */
package com.garlatro.novel.membership

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.garlatro.novel.R

class ConsumeHistoryAdapter(val context: Context, var data: List<HistoryDetailBean>):
RecyclerView.Adapter<ConsumeHistoryAdapter.ConsumeViewHolder>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConsumeViewHolder {
        val view=LayoutInflater.from(context)
            .inflate(R.layout.item_three_column_layout,parent,false)
        return ConsumeViewHolder(view)
    }

    override fun getItemCount(): Int= data.size
    var onItemClickListener:OnItemClickListener?=null

    override fun onBindViewHolder(holder: ConsumeViewHolder, position: Int) {
        holder.leftText?.text=data[position].create_time
        holder.middleText?.text=data[position].type
        // value is a String, so + joins the text, and "50" shows as "50书币".
        holder.rightText?.text=data[position].value+"书币"

        // The listener is checked at bind time, so rows bound before one is set get no click
        // handler until they are bound again.
        if (onItemClickListener!=null){
            holder.container?.setOnClickListener {
                // position is captured when the row is bound and is not updated if the list
                // changes without a rebind.
                view->onItemClickListener!!.onItemClick(view,position,data[position])
            }
        }
    }
    open class ConsumeViewHolder(val view: View):BaseViewHolder(view){
        var leftText:TextView?=view.findViewById(R.id.tv_three_column_left_text)
        var middleText:TextView?=view.findViewById(R.id.tv_three_column_middle_text)
        var rightText:TextView?=view.findViewById(R.id.tv_three_column_right_text)
        var container: LinearLayout? =view.findViewById(R.id.ll_three_column_container)
    }
    interface OnItemClickListener{
        fun onItemClick(view: View, position: Int, any: Any)
    }
}
