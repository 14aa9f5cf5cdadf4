/*
 * Builds and shows a dialog pinned to the bottom of the screen with two clickable icons, and
 * returns itself so the caller can dismiss it later. Each showPurchaseView call creates a new
 * Dialog and stores it in the dialog field. With type "1" it changes the second icon, sets the
 * title and hides the description. Any other type leaves the inflated layout as it is.
 */
package com.garlatro.novel.widgets

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.garlatro.novel.R

class BottomDialog() {
    /**
     * Holds only the most recently shown dialog; dismiss acts on that one and does nothing while
     * it is null.
     */
    var dialog: Dialog? = null
    fun dismiss() {
        dialog?.dismiss()
    }

    @SuppressLint("InflateParams")
    fun showPurchaseView(context: Context, type: String, wechatListener: ItemClickListener?, qqListener: ItemClickListener?): BottomDialog {
        dialog = Dialog(context, R.style.MyDialog)
        val inflate = LayoutInflater.from(context).inflate(R.layout.layout_contact_service, null)
        dialog?.apply {
            setCancelable(true)
            // Throws if the dialog has no window.
            val window = window!!
            window.apply {
                setGravity(Gravity.BOTTOM)
                setWindowAnimations(R.style.AnimBottom)
                // Zero decor padding lets the full-width layout below reach the screen edges.
                decorView.setPadding(0, 0, 0, 0)
            }
            when (type) {
                "1" -> {
                    inflate.findViewById<ImageView>(R.id.imgv_qq_contact).setImageResource(R.mipmap.icon_ali)
                    inflate.findViewById<TextView>(R.id.tv_title_desc).text = "选择支付方式"
                    inflate.findViewById<TextView>(R.id.tv_content_desc).visibility = View.INVISIBLE
                }
            }
            // A null listener leaves that icon without a click handler.
            wechatListener?.apply { inflate.findViewById<ImageView>(R.id.imgv_wechat_contact).setOnClickListener { wechatListener.onclick(it) } }
            qqListener?.apply { inflate.findViewById<ImageView>(R.id.imgv_qq_contact).setOnClickListener { qqListener.onclick(it) } }
            val lp = window.attributes
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT //填充父窗体
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT //填充内容
            // Assigning the attributes back is what applies the changed width and height to the
            // window.
            window.attributes = lp
            setContentView(inflate)
            show()
        }
        return this
    }

    interface ItemClickListener {
        fun onclick(view: View);
    }
}
