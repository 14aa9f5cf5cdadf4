/*
 * Shows a dialog with confirm and cancel buttons, using the HttpRequestStyle theme. The
 * constructor strings are applied to the views in onCreate, where an empty title, OK or cancel
 * string leaves the layout's own visibility or label in place. The dialog handles both button
 * clicks itself: OK calls the listener set through setOkOnClickListener and then dismisses, while
 * cancel only dismisses.
 */
package com.jalmelin.blelightnew.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.garlatro.novel.R

/**
 * 显示带 确定  和取消按钮的弹窗
 * */
open class OkCancelDialog (var activity: Activity, var tipStr:String = "", var titleStr:String  = "", var okStr:String  = "", var cancelStr:String  = "") : Dialog(activity,
    R.style.HttpRequestStyle
), View.OnClickListener {
    var mOkOnClickListener: View.OnClickListener?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_ok_cancel)
        // init looks up views, so it must run after setContentView. The constructor strings are
        // read only here, so changing those properties after the dialog is created does not update
        // the views.
        this.init()
    }


    /**
     * 一般初始化方法
     */
    private fun init() {
        findViewById<Button>(R.id.tv_ok_cancel_ok).setOnClickListener(this)
        findViewById<Button>(R.id.tv_ok_cancel_cancel).setOnClickListener(this)
        if (titleStr.isNotEmpty()){
            findViewById<TextView>(R.id.tv_ok_cancel_title).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_ok_cancel_title).text = titleStr
        }
        if (okStr.isNotEmpty()){
            findViewById<Button>(R.id.tv_ok_cancel_ok).text = okStr
        }

        if (cancelStr.isNotEmpty()){
            findViewById<Button>(R.id.tv_ok_cancel_cancel).text = cancelStr
        }
        // The tip text is set even when tipStr is empty, which leaves the tip blank.
        findViewById<TextView>(R.id.tv_ok_cancel_tip).text = tipStr
    }


    /**
     * Returns this so the call can be chained onto the constructor before show().
     */
    fun setOkOnClickListener(listener: View.OnClickListener):OkCancelDialog{
        mOkOnClickListener = listener
        return this
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_ok_cancel_ok -> {
                // The listener runs before dismiss and receives the OK button view. With no
                // listener set, OK only dismisses.
                mOkOnClickListener?.onClick(v)
                this.dismiss()
            }
            R.id.tv_ok_cancel_cancel -> {
                this.dismiss()
            }
        }
    }

}
