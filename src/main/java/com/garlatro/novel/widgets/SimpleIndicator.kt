/*
 * Horizontal tab strip that adds one vertical cell per title: a text on top and a colored bar
 * under it. The selected cell gets the selected color and size and a visible bar. setTitleList
 * builds the cells and then reapplies the stored selection. setCurrentItem restyles cells by child
 * index i, matched to title i. A tap on a cell passes its position and title to selectedListener
 * and then selects it. Sizes and colors come from the si_ attributes when the view is created from
 * XML, and all sizes are kept in pixels.
 */
package com.garlatro.novel.widgets

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.garlatro.novel.R
import com.garlatro.novel.utils.ConvertUtils

class SimpleIndicator : LinearLayout {
    private var titleList: List<String> = ArrayList()
    /**
     * Stored in pixels (converted from sp) and applied with COMPLEX_UNIT_PX, so it is not scaled a
     * second time.
     */
    private var normalTextSize: Float = ConvertUtils.sp2px(16f)
    private var selectedTextSize: Float = ConvertUtils.sp2px(16f)
    private var normalTextColor: Int = Color.GRAY
    private var selectedTextColor: Int = Color.BLACK
    private var indicatorColor: Int = Color.BLACK
    private var indicatorHeight: Float = ConvertUtils.dp2px(3f).toFloat()
    /**
     * -1 means the bar width is derived from the title length in initView.
     */
    private var indicatorWidth: Float = -1f
    /**
     * Left margin put before every cell except the first.
     */
    private var interval: Float = ConvertUtils.dp2px(10f).toFloat()
    private var indicatorMarginTop: Float = ConvertUtils.dp2px(5f).toFloat()
    /**
     * Called before setCurrentItem, so getCurrentItem still returns the previous index inside the
     * callback.
     */
    var selectedListener: ((Int, String) -> Unit)? = null
    /**
     * Can be set before any titles exist; setTitleList applies it once the cells are built.
     */
    private var currentItem: Int = 0

    constructor(context: Context) : super(context) {}

    /**
     * When the view comes from XML, the unset attributes default to 18sp normal text, 20sp
     * selected text and a 30dp interval, which replace the field initializers above.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SimpleIndicator)

        normalTextSize = typedArray.getDimension(R.styleable.SimpleIndicator_si_normal_text_size, ConvertUtils.sp2px(18f))
        selectedTextSize = typedArray.getDimension(R.styleable.SimpleIndicator_si_selected_text_size, ConvertUtils.sp2px(20f))
        normalTextColor = typedArray.getColor(R.styleable.SimpleIndicator_si_normal_text_color, Color.GRAY)
        selectedTextColor = typedArray.getColor(R.styleable.SimpleIndicator_si_selected_text_color, Color.BLACK)
        indicatorColor = typedArray.getColor(R.styleable.SimpleIndicator_si_indicator_color, Color.BLACK)
        indicatorHeight = typedArray.getDimension(R.styleable.SimpleIndicator_si_indicator_height, ConvertUtils.dp2px(3f).toFloat())
        indicatorWidth = typedArray.getDimension(R.styleable.SimpleIndicator_si_indicator_width, -1f)
        interval = typedArray.getDimension(R.styleable.SimpleIndicator_si_interval, ConvertUtils.dp2px(30f).toFloat())
        indicatorMarginTop = typedArray.getDimension(R.styleable.SimpleIndicator_si_indicator_margin_top, ConvertUtils.dp2px(5f).toFloat())

        // The TypedArray is recycled only after every attribute has been read from it.
        typedArray.recycle()
    }

    /**
     * Adds cells after any existing children; an empty list adds nothing.
     */
    private fun initView() {
        if (titleList.size == 0) {
            return
        }
        var i = 0
        for (title in titleList) {
            val linearLayout = LinearLayout(context)
            linearLayout.orientation = LinearLayout.VERTICAL
            linearLayout.gravity = Gravity.CENTER

            val tv = TextView(context)
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize)
            tv.setTextColor(normalTextColor)
            tv.text = title
            linearLayout.addView(tv, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))

            // The tag holds the index so the shared click logic can recover which cell was tapped.
            linearLayout.tag = i

            val indicator = View(context)
            indicator.setBackgroundColor(indicatorColor)

            val indicatorLp: LinearLayout.LayoutParams

            // Without a set width, the bar is normal text size times character count: a 48 px size
            // and a 4-character title give a bar 192 px wide.
            indicatorLp = if (indicatorWidth == -1f) {
                LinearLayout.LayoutParams(normalTextSize.toInt() * tv.text.length, indicatorHeight.toInt())
            } else {
                LinearLayout.LayoutParams(indicatorWidth.toInt(), indicatorHeight.toInt())
            }

            indicatorLp.topMargin = indicatorMarginTop.toInt()
            linearLayout.addView(indicator, indicatorLp)

            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            if (i != 0) {
                layoutParams.leftMargin = interval.toInt()

            }
            linearLayout.setOnClickListener {
                // The tag is stored as an Int and read back through its string form.
                val position = it.tag.toString().toInt()
                selectedListener?.invoke(position, titleList[position])
                setCurrentItem(position)
            }
            addView(linearLayout, layoutParams)

            i++
        }
    }

    fun setTitleList(titleList: List<String>) {
        this.titleList = titleList
        initView()
        // Reapplies the stored index so that a selection made before the titles arrived becomes
        // visible.
        setCurrentItem(currentItem)
    }

    fun setCurrentItem(currentItem: Int) {
        this.currentItem = currentItem

        var i = 0

        for (title in titleList) {
            // Assumes child i of this layout is the cell built for title i.
            val linearLayout = getChildAt(i) as LinearLayout
            val titleText = linearLayout.getChildAt(0) as TextView
            val indicator = linearLayout.getChildAt(1)

            // An index outside the list selects no cell, and every cell gets the normal style.
            if (i == this.currentItem) {
                titleText.setTextColor(selectedTextColor)
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize)
                indicator.visibility = View.VISIBLE
            } else {
                titleText.setTextColor(normalTextColor)
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize)
                // INVISIBLE rather than GONE keeps the bar's space, so a cell's height does not
                // change when the selection moves.
                indicator.visibility = View.INVISIBLE
            }

            i++
        }
    }

    fun getCurrentItem(): Int {
        return currentItem
    }
}
