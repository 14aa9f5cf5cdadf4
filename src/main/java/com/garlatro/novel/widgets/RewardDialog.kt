/*
 * Builds a reward dialog on a fixed layout through a nested builder. The builder setters only
 * store values. build() inflates the layout and then fills the message area with the message text,
 * a custom content view, or nothing. It shows each button only when that button has text, and
 * sizes the window relative to the display. A zero color id or a -1 text size means the layout's
 * own value is kept. build() casts its context to Activity to read the display, so the builder
 * needs an Activity.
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

import com.garlatro.novel.R

/**
 * 自定义AlertDialog
 */
class RewardDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {



    /**
     * Each setter returns the same builder so calls can be chained. Texts, colors and sizes are
     * copied into the views only when build() runs.
     */
    class Builder(private val context: Context) {
        private var title: String? = null
        private var message: String? = null
        private var positiveButtonContent: String? = null
        private var negativeButtonContent: String? = null
        private var positiveButtonListener: DialogInterface.OnClickListener? = null
        private var negativeButtonListener: DialogInterface.OnClickListener? = null
        private var contentView: View? = null
        /**
         * Fraction of the display width; 0 means not set, and build() then uses 0.77.
         */
        private var widthOffSize: Float = 0f
        /**
         * Fraction of the display height; 0 leaves the window height as the layout gives it.
         */
        private var heightOffSize: Float = 0f
        /**
         * Text size in sp; -1 means the layout's own size is kept.
         */
        private var messageSize = -1f
        /**
         * Color resource ids, resolved with getColor in build(); 0 means the layout's color is
         * kept.
         */
        private var positiveButtonColor: Int = 0
        private var negativeButtonColor: Int = 0
        private var titleGravity: Int = 0
        private var messageColor: Int = 0
        private var messageBackgroundColor: Int = 0
        private var titleColor: Int = 0
        private var showTitle = true

        fun setShowTitle(isShowTitle: Boolean): Builder {
            this.showTitle = isShowTitle
            return this
        }

        /**
         * Applied only when a message text is set, since a custom content view replaces the
         * message text view.
         */
        fun setContentTextSize(textSize: Float): Builder {
            this.messageSize = textSize
            return this
        }


        fun setTitleColor(colorRes: Int): Builder {
            this.titleColor = colorRes
            return this
        }

        /**
         * Applied only when the message text is non-empty.
         */
        fun setMessageBackgroundColor(resColor: Int): Builder {
            this.messageBackgroundColor = resColor
            return this
        }

        fun setTitleGravity(gravity: Int): Builder {
            this.titleGravity = gravity
            return this
        }

        fun setMessageColor(resColor: Int): Builder {
            this.messageColor = resColor
            return this
        }

        fun setNegativeBtnColor(resColor: Int): Builder {
            this.negativeButtonColor = resColor
            return this
        }

        fun setPositiveBtnColor(resColor: Int): Builder {
            this.positiveButtonColor = resColor
            return this
        }

        /**
         * Used only when no message text is set, because build() checks the message first.
         */
        fun setContentView(v: View): Builder {
            this.contentView = v
            return this
        }

        /**
         * 设置标题
         */
        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        /**
         * 设置标题
         */
        fun setTitle(title: Int): Builder {
            this.title = context.getText(title) as String
            return this
        }

        /**
         * 设置消息内容
         */
        fun setMessage(message: String): Builder {
            this.message = message
            return this
        }

        /**
         * 将确定按钮及点击事件加入dialog
         */
        fun setPositiveButton(text: String, listener: DialogInterface.OnClickListener): Builder {
            // The text both shows the right-hand button and labels it; an empty text hides the
            // button even when a listener is given.
            this.positiveButtonContent = text
            this.positiveButtonListener = listener
            return this
        }

        /**
         * 将确定按钮及点击事件加入dialog
         */
        fun setPositiveButton(textId: Int, listener: DialogInterface.OnClickListener): Builder {
            this.positiveButtonContent = context.getText(textId) as String
            this.positiveButtonListener = listener
            return this
        }

        /**
         * 将取消按钮及点击事件加入dialog
         */
        fun setNegativeButton(text: String, listener: DialogInterface.OnClickListener): Builder {
            // Works like the positive button, but for the left-hand button, and reports
            // BUTTON_NEGATIVE.
            this.negativeButtonContent = text
            this.negativeButtonListener = listener
            return this
        }

        /**
         * 将取消按钮及点击事件加入dialog
         */
        fun setNegativeButton(textId: Int, listener: DialogInterface.OnClickListener): Builder {
            this.negativeButtonContent = context.getText(textId) as String
            this.negativeButtonListener = listener
            return this
        }


        /**
         *
         * @param v 传入比例，如0.5即为宽度的一半
         * @return
         */
        fun setWidth(v: Float): Builder {
            // With 0 the default 0.77 applies; on a display 1080 px wide that gives (1080 *
            // 0.77).toInt() = 831 px.
            this.widthOffSize = v
            return this
        }

        /**
         * Each call creates a new dialog and inflates a new layout, so one builder can produce
         * several independent dialogs.
         */
        fun build(): RewardDialog {
            val customDialog = RewardDialog(context, R.style.HttpRequestStyle)
            val layout = LayoutInflater.from(context).inflate(R.layout.layout_novel_reward, null)
            // The title feature has to be requested before any content is added to the window, so
            // this comes before addContentView.
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            customDialog.addContentView(layout, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))

            // Message text takes precedence over a custom content view. When neither is set, the
            // container is made INVISIBLE, so it still takes up its space.
            if (!TextUtils.isEmpty(message)) {
                layout.findViewById<TextView>(R.id.tv_buttons_layout_message).text = message
                if (0 != messageColor) {
                    layout.findViewById<TextView>(R.id.tv_buttons_layout_message).setTextColor(context.resources.getColor(messageColor))
                }
                if (0 != messageBackgroundColor) {
                    layout.findViewById<TextView>(R.id.tv_buttons_layout_message).setBackgroundColor(context.resources.getColor(messageBackgroundColor))
                }
                //假如设置了内容的大小，用设置的，没设置的，用默认设置
                if (-1f != messageSize) {
                    layout.findViewById<TextView>(R.id.tv_buttons_layout_message).setTextSize(TypedValue.COMPLEX_UNIT_SP, messageSize)
                }
            } else if (contentView != null) {
                // Clears the layout's own message children so only the custom view remains in the
                // container.
                layout.findViewById<LinearLayout>(R.id.ll_buttons_layout_message_container).removeAllViews()
                layout.findViewById<LinearLayout>(R.id.ll_buttons_layout_message_container).addView(contentView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            } else {//消息和内容都没设置
                layout.findViewById<LinearLayout>(R.id.ll_buttons_layout_message_container).visibility = View.INVISIBLE
            }

            // 若确定按钮文字不为空，则显示该按钮
            if (!TextUtils.isEmpty(positiveButtonContent)) {
                layout.findViewById<Button>(R.id.btn_buttons_layout_right_btn).text = positiveButtonContent
                //这里千万要注意了，判断是否有监听器应根据监听器是否为空来判断
                if (positiveButtonListener != null) {
                    // The click does not dismiss the dialog by itself. The listener receives the
                    // dialog and must dismiss it if that is wanted. Without a listener, the button
                    // shows but tapping it does nothing.
                    layout.findViewById<Button>(R.id.btn_buttons_layout_right_btn).setOnClickListener {
                        positiveButtonListener!!.onClick(customDialog, DialogInterface.BUTTON_POSITIVE)
                    }
                }
                if (0 != positiveButtonColor) {
                    layout.findViewById<Button>(R.id.btn_buttons_layout_right_btn).setTextColor(context.resources.getColor(positiveButtonColor))
                }
            } else {
                // No text means the right button is removed from the layout entirely (GONE), not
                // just hidden.
                layout.findViewById<Button>(R.id.btn_buttons_layout_right_btn).visibility = View.GONE
            }

            // 若取消按钮文字不为空，则显示该按钮
            if (!TextUtils.isEmpty(negativeButtonContent)) {
                layout.findViewById<Button>(R.id.btn_buttons_layout_left_btn).text = negativeButtonContent
                //这里千万要注意了，判断是否有监听器应根据监听器是否为空来判断
                if (negativeButtonListener != null) {
                    layout.findViewById<Button>(R.id.btn_buttons_layout_left_btn).setOnClickListener {
                        negativeButtonListener!!.onClick(customDialog, DialogInterface.BUTTON_NEGATIVE)
                    }

                }
                if (0 != negativeButtonColor) {
                    layout.findViewById<Button>(R.id.btn_buttons_layout_left_btn).setTextColor(context.resources.getColor(negativeButtonColor))
                }
            } else {
                layout.findViewById<Button>(R.id.btn_buttons_layout_left_btn).visibility = View.GONE
            }
            customDialog.setContentView(layout)
            //设置内容窗口大小
            val win = customDialog.window
            // A context that is not an Activity makes this cast throw a ClassCastException.
            val display = (context as Activity).windowManager.defaultDisplay// 获取屏幕
            val wl = win!!.attributes
            //假如设置了宽度的比例，则用设置的比例，否则就默认设置比例值
            if (widthOffSize != 0f) {
                // Example: widthOffSize 0.5 on a display 720 px wide gives a window 360 px wide.
                wl.width = (display.width * widthOffSize).toInt()
            } else {
                wl.width = (display.width * 0.77).toInt()
            }
            //假如设置了高度的比例，则按比例设置高度
            if (heightOffSize != 0f) {
                // The height is changed only when a fraction was stored; otherwise it is left as
                // it was.
                wl.height = (display.height * heightOffSize).toInt()
            }
            return customDialog
        }
    }
}
