/*
 * Inflates a clickable row with an icon and a text on each side, styled from CustomItemBar XML
 * attributes. The three-argument constructor inflates and styles the row only when attributes are
 * given. It then wires a click on the inner container that reports both current texts to
 * itemClickListener. setRightText changes the right text afterwards, and later clicks report the
 * new value.
 */
package com.garlatro.novel.widgets

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.garlatro.novel.R

class CustomItemBar : RelativeLayout {

    private var mContext: Context? = null

    constructor(context: Context) : this(context,null){

    }


    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs,0){

    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr){
        mContext = context
        // When built from code without attributes, the layout is never inflated. The row stays
        // empty, and initItemClick finds no container to attach to.
        if(attributeSet != null){
            init(context,attributeSet)
        }
        initItemClick()
    }

    /**
     * Read at click time, so it can be assigned after construction.
     */
    var itemClickListener: ItemClickListener? = null

    private fun init(context: Context, attrs: AttributeSet){
        // Attaches the inflated layout to this view, so the findViewById calls below search inside
        // it.
        LayoutInflater.from(context).inflate(R.layout.item_member_click_bar,this, true)

        val array : TypedArray? = context.obtainStyledAttributes(attrs, R.styleable.CustomItemBar)
        array?.apply {
            // As an ARGB int, -1 is opaque white, which makes white the default background.
            val backgroundColor = getColor(R.styleable.CustomItemBar_cib_background, -1)
            setBackgroundColor(backgroundColor)

            val leftIconVisibility = getBoolean(R.styleable.CustomItemBar_cib_left_icon_visible, true)
            if(leftIconVisibility){
                findViewById<ImageView>(R.id.img_bar_left_icon)?.visibility = View.VISIBLE
            }else{
                findViewById<ImageView>(R.id.img_bar_left_icon)?.visibility = View.GONE
            }

            // Falls back to R.mipmap.more when the attribute is absent.
            val leftIcon = getResourceId(R.styleable.CustomItemBar_cib_left_icon, R.mipmap.more)
            if(leftIcon != -1){
                findViewById<ImageView>(R.id.img_bar_left_icon)?.setImageDrawable(mContext?.resources?.getDrawable(leftIcon))
            }

            val leftText: CharSequence? = getString(R.styleable.CustomItemBar_cib_left_text)
            if(!TextUtils.isEmpty(leftText)){
                findViewById<TextView>(R.id.tv_bar_left_text)?.setText(leftText)
            }

            // Both text colors default to black and are always applied, overriding the layout's
            // colors.
            val leftTextColor = getColor(R.styleable.CustomItemBar_cib_left_text_color, Color.BLACK)
            findViewById<TextView>(R.id.tv_bar_left_text)?.setTextColor(leftTextColor)

            // Empty keeps the layout's text.
            val rightText: CharSequence? = getString(R.styleable.CustomItemBar_cib_right_text)
            if(!TextUtils.isEmpty(rightText)){
                findViewById<TextView>(R.id.tv_bar_right_text)?.setText(rightText)
            }

            val rightTextColor = getColor(R.styleable.CustomItemBar_cib_right_text_color, Color.BLACK)
            findViewById<TextView>(R.id.tv_bar_right_text)?.setTextColor(rightTextColor)

            val rightIconVisibility = getBoolean(R.styleable.CustomItemBar_cib_right_icon_visible, true)
            if(rightIconVisibility){
                findViewById<ImageView>(R.id.img_bar_right_icon)?.visibility = View.VISIBLE
            }else{
                findViewById<ImageView>(R.id.img_bar_right_icon)?.visibility = View.GONE
            }

            // -1 keeps the layout's icon. A given drawable is set as the ImageView's background,
            // not as its image.
            val rightIcon = getResourceId(R.styleable.CustomItemBar_cib_right_icon, -1)
            if(rightIcon != -1){
                findViewById<ImageView>(R.id.img_bar_right_icon)?.background = mContext?.resources?.getDrawable(rightIcon)
            }
            // The TypedArray must be recycled once it has been read, and it must not be used
            // afterwards.
            recycle()
        }
    }

    private fun initItemClick(){
        findViewById<RelativeLayout>(R.id.rl_bar_item_container)?.setOnClickListener(object : OnClickListener{
            override fun onClick(view: View) {
                // Both texts are read at the moment of the click. A missing TextView yields the
                // string "null", because toString is called on a null value.
                if(itemClickListener != null){
                    itemClickListener?.onItemClick(this@CustomItemBar,findViewById<TextView>(R.id.tv_bar_left_text)?.text.toString(),findViewById<TextView>(R.id.tv_bar_right_text)?.text.toString())
                }
            }
        })
    }

    /**
     * Text set here is what the next click reports as rightTitle.
     */
    fun setRightText(rightTitleText: String){
        findViewById<TextView>(R.id.tv_bar_right_text)?.setText(rightTitleText)
    }

    public interface ItemClickListener{
        fun onItemClick(v: View, leftTitle: String, rightTitle: String)
    }

}
