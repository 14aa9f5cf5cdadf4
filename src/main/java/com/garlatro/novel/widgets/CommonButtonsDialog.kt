/*
 * Builds a modal dialog from a layout that holds a title, a message area and up to two buttons,
 * all set up through a chaining Builder. Each setter only records a value on the Builder, and no
 * view is touched until build(). build() inflates the layout, applies the recorded values and
 * sizes the window against the display, then returns the dialog without showing it. Zero colors,
 * zero gravity, a -1 text size and empty strings all keep the layout's defaults, and empty button
 * text hides that button. Outside touches do not cancel the dialog, so closing it is left to the
 * button listeners, the back key or the caller.
 */
package com.garlatro.novel.widgets

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorRes

import com.garlatro.novel.R

/**
 * A plain Dialog subclass; Builder.build() always creates it with R.style.HttpRequestStyle as the
 * theme.
 */
class CommonButtonsDialog : Dialog {
    constructor(context: Context, themeResId: Int):super(context,themeResId){

    }

    /**
     * Setters return the same Builder so calls chain. The context is used to inflate views and
     * resolve resources, and in build() it is cast to an Activity to read the display size, so it
     * must be an Activity.
     */
    class Builder{

        private var context: Context
        private var contentView : View? = null
        private var title : String? = null
        private var message : String? = null
        private var positiveButtonContent : String? = null
        private var negativeButtonContent : String? = null
        private var positiveButtonListener : DialogInterface.OnClickListener? = null
        private var negativeButtonListener : DialogInterface.OnClickListener? = null

        /**
         * Fraction of the display width given to the window; 0 means the 0.77 default used in
         * build().
         */
        private var widthOffSize : Float = 0f
        private var heightOffSize : Float = 0f
        /**
         * 0 keeps the layout's gravity, so a gravity value of 0 can never be applied through this
         * field.
         */
        private var titleGravity : Int = 0

        /**
         * The color fields hold color resource IDs, not ARGB values. build() resolves them with
         * getColor, and 0 means unset.
         */
        private var titleColor : Int = 0
        private var messageColor : Int = 0
        private var messageBackgroundColor : Int = 0
        private var positiveButtonColor : Int = 0
        private var negativeButtonColor : Int = 0
        private var showTitle: Boolean = true
        /**
         * Message text size in sp; -1 is the sentinel for keeping the layout's size.
         */
        private var messageSize :Float = -1f

        fun setShowTitle(isShowTitle: Boolean) : Builder{
            this.showTitle = isShowTitle
            return this
        }

        fun setContentTextSize(textSize: Float) : Builder{
            this.messageSize = textSize
            return this
        }

        fun setTitleColor(@ColorRes colorRes : Int) : Builder{
            this.titleColor = colorRes
            return this
        }

        fun setMessageBackgroundColor(@ColorRes resColor : Int) : Builder{
            this.messageBackgroundColor = resColor
            return this
        }

        fun setTitleGravity(gravity : Int) : Builder{
            this.titleGravity = gravity
            return this
        }

        fun setMessageColor(@ColorRes resColor : Int) : Builder{
            this.messageColor = resColor
            return this
        }

        fun setNegativeBtnColor(@ColorRes resColor : Int) : Builder{
            this.negativeButtonColor = resColor
            return this
        }

        fun setPositiveBtnColor(@ColorRes resColor : Int) : Builder{
            this.positiveButtonColor = resColor
            return this
        }

        constructor(context: Context){
            this.context = context
        }

        /**
         * Used only when no message is set. It then replaces the message container's children and
         * hides the title.
         */
        fun setContentView(v: View) : Builder{
            this.contentView = v
            return this
        }

        fun setTitle(title: String) : Builder{
            this.title = title
            return this
        }

        fun setTitle(title: Int) : Builder{
            this.title = context.getText(title) as String
            return this
        }

        fun setMessage(message: String) : Builder{
            this.message = message
            return this
        }

        fun setPositiveButton(text: String, listener: DialogInterface.OnClickListener) : Builder{
            this.positiveButtonContent = text
            this.positiveButtonListener = listener
            return this
        }

        fun setPositiveButton(textId : Int, listener : DialogInterface.OnClickListener) : Builder{
            this.positiveButtonContent = context.getText(textId) as String
            this.positiveButtonListener = listener
            return this
        }

        fun setNegativeButton(text: String, listener: DialogInterface.OnClickListener) : Builder{
            this.negativeButtonContent = text
            this.negativeButtonListener = listener
            return this
        }

        fun setNegativeButton(textId : Int, listener : DialogInterface.OnClickListener) : Builder{
            this.negativeButtonContent = context.getText(textId) as String
            this.negativeButtonListener = listener
            return this
        }

        /**
         * Takes a fraction: for example, 0.9 on a display 1080 pixels wide gives a window 972
         * pixels wide.
         */
        fun setWidth(v: Float):Builder{
            this.widthOffSize = v
            return this
        }

        fun build():CommonButtonsDialog{
            val dialog = CommonButtonsDialog(context, R.style.HttpRequestStyle)
            val view = LayoutInflater.from(context).inflate(R.layout.layout_left_right_button,null)
            // Window features must be requested before any content is added to a dialog, or
            // Android throws, so this call comes before addContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.addContentView(view,ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))

            // Title gravity and color apply only when a title is set; otherwise they are ignored.
            if(!TextUtils.isEmpty(title)){
                view.findViewById<TextView>(R.id.tv_buttons_layout_title).setText(title)
                if(titleGravity != 0){
                    view.findViewById<TextView>(R.id.tv_buttons_layout_title).setGravity(titleGravity)
                }
                if(titleColor != 0){
                    view.findViewById<TextView>(R.id.tv_buttons_layout_title).setTextColor(context.resources.getColor(titleColor))
                }
            }

            // A message takes precedence over contentView. The message's color, background and
            // size settings apply only in this branch.
            if(!TextUtils.isEmpty(message)){
                view.findViewById<TextView>(R.id.tv_buttons_layout_message).setText(message)
                if(messageColor != 0){
                    view.findViewById<TextView>(R.id.tv_buttons_layout_message).setTextColor(context.resources.getColor(messageColor))
                }
                if(messageBackgroundColor != 0){
                    view.findViewById<TextView>(R.id.tv_buttons_layout_message).setBackgroundColor(context.resources.getColor(messageBackgroundColor))
                }
                if(-1f != messageSize){
                    view.findViewById<TextView>(R.id.tv_buttons_layout_message).setTextSize(TypedValue.COMPLEX_UNIT_SP ,messageSize)
                }
            }else if(contentView != null){
                // Clears the layout's default children so that only contentView remains. The title
                // is hidden even if setTitle was called.
                view.findViewById<LinearLayout>(R.id.ll_buttons_layout_message_container).removeAllViews()
                view.findViewById<TextView>(R.id.tv_buttons_layout_title).visibility = View.GONE
                view.findViewById<LinearLayout>(R.id.ll_buttons_layout_message_container).addView(contentView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }else{
                // INVISIBLE rather than GONE keeps the space of the empty area in the dialog.
                view.findViewById<LinearLayout>(R.id.ll_buttons_layout_message_container).visibility = View.INVISIBLE
            }

            // Positive text goes on the right-hand button; empty text removes that button with
            // GONE.
            if(!TextUtils.isEmpty(positiveButtonContent)){
                view.findViewById<Button>(R.id.btn_buttons_layout_right_btn).setText(positiveButtonContent)
                if(positiveButtonListener != null){
                    // The click passes the dialog and BUTTON_POSITIVE to the listener, which has
                    // to dismiss the dialog itself. With no listener, the button is shown but does
                    // nothing.
                    view.findViewById<Button>(R.id.btn_buttons_layout_right_btn).setOnClickListener{
                        positiveButtonListener!!.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
                    }
                }
                if(positiveButtonColor != 0){
                    view.findViewById<Button>(R.id.btn_buttons_layout_right_btn).setTextColor(context.resources.getColor(positiveButtonColor))
                }
            }else{
                view.findViewById<Button>(R.id.btn_buttons_layout_right_btn).visibility = View.GONE
            }

            // Negative text goes on the left-hand button, mirroring the positive branch.
            if(!TextUtils.isEmpty(negativeButtonContent)){
                view.findViewById<Button>(R.id.btn_buttons_layout_left_btn).setText(negativeButtonContent)
                if(negativeButtonListener != null){
                    view.findViewById<Button>(R.id.btn_buttons_layout_left_btn).setOnClickListener{
                        negativeButtonListener!!.onClick(dialog, DialogInterface.BUTTON_NEGATIVE)
                    }
                }
                if(negativeButtonColor != 0){
                    view.findViewById<Button>(R.id.btn_buttons_layout_left_btn).setTextColor(context.resources.getColor(negativeButtonColor))
                }
            }else{
                view.findViewById<Button>(R.id.btn_buttons_layout_left_btn).visibility = View.GONE
            }
            dialog.setContentView(view)
            val window = dialog.window
            dialog.setCanceledOnTouchOutside(false)
            // The cast requires the Builder's context to be an Activity; any other Context throws
            // ClassCastException.
            val windowManager = (context as Activity).windowManager
            val display = windowManager.defaultDisplay
            val lp = window!!.attributes
            // For example, a display 1080 pixels wide with no setWidth gives 1080 × 0.77 = 831.6,
            // which toInt truncates to 831.
            if(widthOffSize != 0f){
                lp.width = (display.width * widthOffSize).toInt()
            }else{
                lp.width = (display.width * 0.77).toInt()
            }
            if(heightOffSize != 0f){
                lp.height = (display.height * heightOffSize).toInt()
            }
            return dialog
        }

    }

}
