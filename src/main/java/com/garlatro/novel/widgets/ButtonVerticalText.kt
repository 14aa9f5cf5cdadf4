/*
 * A compound view that shows a title above a subtitle inside a rounded container, filled from XML
 * attributes when the view is created. Both text colors are always applied, with red as the
 * default for the title and black for the subtitle. check swaps the container background between a
 * gray and a white drawable to show the selected state.
 */
package com.garlatro.novel.widgets

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.garlatro.novel.R

class ButtonVerticalText : RelativeLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        init(context, attributeSet)

    }

    /**
     * Inflates the layout into this view first, so the findViewById lookups below can find the two
     * TextViews.
     */
    private fun init(context: Context, attrs: AttributeSet?) {
        LayoutInflater.from(context).inflate(R.layout.layout_circle_corners_button, this, true)
        val obtainStyledAttributes = context.obtainStyledAttributes(attrs, R.styleable.ButtonVerticalText)
        obtainStyledAttributes?.apply {
            val title = getString(R.styleable.ButtonVerticalText_tv_text)
            // An empty or missing title attribute keeps the text that the layout already has.
            if (!TextUtils.isEmpty(title)) {
                findViewById<TextView>(R.id.tv_btn_title)?.text = title
            }
            val titleColor = getColor(R.styleable.ButtonVerticalText_tv_text_color, Color.RED)
            findViewById<TextView>(R.id.tv_btn_title)?.setTextColor(titleColor)
            val subtitle = getString(R.styleable.ButtonVerticalText_subtv_text)
            if (!TextUtils.isEmpty(subtitle)) {
                findViewById<TextView>(R.id.tv_btn_subtitle)?.text = subtitle
            }
            val subtitleColor = getColor(R.styleable.ButtonVerticalText_subtv_text_color, Color.BLACK)
            findViewById<TextView>(R.id.tv_btn_subtitle)?.setTextColor(subtitleColor)
        }
        // Recycled once all the attributes are read; the typed array must not be used after this.
        obtainStyledAttributes?.recycle()
    }


    /**
     * Passing true sets the gray background and passing false sets the white one; each call loads
     * a new drawable.
     */
    fun check(isCheck: Boolean) {
        if (isCheck) {
            findViewById<LinearLayout>(R.id.ll_circle_corners_container).background = context.resources.getDrawable(R.drawable.btn_circle_corners_gray)
        } else {
            findViewById<LinearLayout>(R.id.ll_circle_corners_container).background = context.resources.getDrawable(R.drawable.btn_circle_corners_white)
        }
    }

}
