/*
 * Adapts a list of strings for an AdapterView: the count and items come straight from tup, and
 * each item's id is its position. getView builds a new, empty LinearLayout on every call and
 * ignores convertView, so no string appears in it.
 */
package com.garlatro.novel.widgets

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout

class FirstAdTuAdapter : BaseAdapter {

    val tup : List<String>
    val mContext: Context

    constructor(tup : List<String>, mContext: Context) : super(){
        this.tup = tup
        this.mContext = mContext
    }

    override fun getItem(position: Int): Any {
        return tup.get(position)
    }

    override fun getCount(): Int {
        return tup.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val linearLayout    = LinearLayout(mContext)
        val lp: LinearLayout.LayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        linearLayout.layoutParams = lp
        return linearLayout
    }

}
