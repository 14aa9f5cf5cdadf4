/*
 * RecyclerView holder base wrapping a row view; setView does nothing.
 */
package com.garlatro.novel.membership

import android.view.View

import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun setView(view: View) {}

}
