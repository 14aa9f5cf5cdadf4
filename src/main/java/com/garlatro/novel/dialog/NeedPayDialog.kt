/*
 * Modal payment prompt that shows the amount and hands the pay button to the caller's listener.
 * The back key and the more button both finish the host activity rather than only closing the
 * dialog.
 */
package com.garlatro.novel.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import com.garlatro.novel.R

/**
 * 需要支付
 */
class NeedPayDialog(var activity: Activity, var money: String, var payListener: View.OnClickListener):
    Dialog(activity, R.style.HttpRequestStyle) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_need_pay)
        // 点击外部不取消
        setCanceledOnTouchOutside(false)
        init()
    }

    private fun init() {
        val tvMoney = findViewById<TextView>(R.id.tv_need_pay_money)
        tvMoney.text = money
        val tvPay = findViewById<TextView>(R.id.tv_need_pay_pay)
        // The dialog does not dismiss itself on pay; the caller's listener decides what happens
        // next.
        tvPay.setOnClickListener(payListener)
        findViewById<TextView>(R.id.tv_need_pay_more).setOnClickListener {
            activity.finish()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            activity.finish()
            // Returning true consumes the back press, so the dialog's default cancel does not also
            // run.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
