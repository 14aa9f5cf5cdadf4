/*
 * Bottom-anchored choice sheet that builds one tappable TextView per string, with 1px lines
 * between them, above a cancel button. The constructor calls show(), which runs onCreate and binds
 * llContent, so setItems can only work after construction. The listener is read only at tap time,
 * so it may be set before or after setItems. A tap maps the tapped view's child index back to its
 * array position, reports the position and string, then dismisses.
 */
package com.garlatro.novel.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.garlatro.novel.R
import com.garlatro.novel.utils.ConvertUtils

class ItemsIosStyleDialog: Dialog {
    private val activity: Activity
    private val inflater: LayoutInflater
    /**
     * Receives the position and text of the tapped item. While it is null, taps neither report nor
     * dismiss.
     */
    var listener: ((Int, String) -> Unit)? = null
    var arrStr: Array<String>? = null
    var llContent: LinearLayout? = null

    constructor(activity: Activity) : super(activity, R.style.BaseDialog) {
        this.activity = activity
        inflater = LayoutInflater.from(activity)
        // Showing here triggers onCreate, which fills llContent before any setItems call
        // dereferences it.
        show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_items_ios_style)
        val attributes = window!!.attributes
        attributes.gravity = Gravity.BOTTOM
        attributes.width = activity.resources.displayMetrics.widthPixels
        setCanceledOnTouchOutside(true)
        findViewById<TextView>(R.id.tv_items_ios_style_cancel)
            .setOnClickListener {
                dismiss()
            }
        llContent = findViewById(R.id.ll_items_ios_dialog_content)
    }

    /**
     * Each call appends views to llContent. An empty array adds none, leaving only the cancel
     * button.
     */
    fun setItems(arr: Array<String>): ItemsIosStyleDialog {
        arrStr = arr
        // 根据字符串数组动态添加textView
        when (arrStr!!.size) {
            0 -> {
            }
            // A lone item gets the fully rounded background and no separator, so its child index
            // equals its array index.
            1 -> {
                val itemView = getItemView()
                itemView.text = arrStr!![0]
                itemView.setBackgroundResource(R.drawable.btn_white_gray_circular)
                itemView.setOnClickListener { v ->
                    if (listener != null) {
                        val i = llContent!!.indexOfChild(v)
                        listener!!.invoke(i, arrStr!![i])
                        dismiss()
                    }
                }
                llContent!!.addView(itemView, getItemLp())
            }
            else -> {
                arrStr!!.forEachIndexed { i, s ->
                    val itemView = getItemView()
                    // i == 0 is tested first, so the first item always gets the top-rounded
                    // background. With two items, index 1 takes the bottom-rounded one.
                    when(i) {
                        0 -> itemView.setBackgroundResource(R.drawable.btn_white_gray_circular_top)
                        arrStr!!.size - 1 -> itemView.setBackgroundResource(R.drawable.btn_white_gray_circular_bottom)
                        else -> itemView.setBackgroundResource(R.drawable.btn_white_gray)
                    }
                    itemView.text = s
                    itemView.setOnClickListener { v ->
                        if (listener != null) {
                            // 每个条目后面跟着一条分割线
                            val item = llContent!!.indexOfChild(v) / 2
                            listener!!.invoke(item, arrStr!![item])
                            dismiss()
                        }
                    }
                    llContent!!.addView(itemView, getItemLp())
                    // Skipping the separator after the last item keeps items on even child
                    // indices, which the division relies on.
                    if (i != arrStr!!.size - 1) addLineView()
                }
            }
        }
        return this
    }

    fun setOnItemClickListener(l: ((Int, String)->Unit)): ItemsIosStyleDialog {
        listener = l
        return this
    }

    private fun addLineView() {
        val line = View(activity)
        val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1)
        line.setBackgroundResource(R.color.gray)
        llContent!!.addView(line, lp)
    }

    private fun getItemView(): TextView {
        val textView = TextView(activity)
        textView.textSize = 16f
        textView.setPadding(ConvertUtils.dp2px(15f), ConvertUtils.dp2px(15f), ConvertUtils.dp2px(15f), ConvertUtils.dp2px(15f))
        textView.gravity = Gravity.CENTER
        return textView
    }

    private fun getItemLp(): LinearLayout.LayoutParams {
        return LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
