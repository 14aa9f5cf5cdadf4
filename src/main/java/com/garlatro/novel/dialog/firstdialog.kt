/*
 * Shows a first-launch consent dialog over SplashActivity that back and outside taps cannot close,
 * so the user must accept, refuse, or open one of two text pages. Accepting stores the first-start
 * flag, closes the dialog and asks for external-storage write permission. A grant calls startInit
 * on the activity, and a denial shows a toast and finishes it. Refusing swaps to
 * firstdialog_jujue, which can reopen this dialog.
 */
package com.garlatro.novel.dialog

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.garlatro.novel.R
import com.garlatro.novel.SplashActivity
import com.garlatro.novel.xieyiActivity

import com.garlatro.novel.app.AppConstants
import com.garlatro.novel.utils.Preference
import com.garlatro.novel.utils.ToastUtil
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.functions.Consumer

class firstdialog( var mcontext: Context) : Dialog(mcontext)  {

    var listener: MyListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutInflater.from(mcontext).inflate(R.layout.firstdialog, null))
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        // The host context must be a SplashActivity; any other context makes this cast throw when
        // the dialog is created.
        listener = mcontext as SplashActivity
        // Sizes come from the screen: on a 1080 x 1920 display the window is 864 px wide and 768
        // px high.
        window!!.attributes.width = (mcontext.resources.displayMetrics.widthPixels * 0.8).toInt()
        window!!.attributes.height = (mcontext.resources.displayMetrics.heightPixels * 0.4).toInt()
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    findViewById<Button>(R.id.goin).setOnClickListener(object :View.OnClickListener{
        override fun onClick(v: View?) {
            // The flag is written before the permission result is known, so it is already true
            // even if the user then denies and the activity finishes.
            Preference(AppConstants.KEY_FIRST_START,true).setValue(null,null,false)
            this@firstdialog.dismiss()
            RxPermissions(mcontext as SplashActivity).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(object : Consumer<Boolean> {
                override fun accept(t: Boolean?) {
                    // A null result would throw here rather than count as a denial.
                    if (!t!!) {
                        ToastUtil.getInstance().showNewShort("请允许权限后再使用")
                        (mcontext as SplashActivity).finish()
                    } else {
                        listener?.startInit()
                    }
                }
            })
        }
    })

        findViewById<TextView>(R.id.goout).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                this@firstdialog.dismiss()
                firstdialog_jujue(mcontext).show()
            }
        })

        // This and the next listener open the same xieyiActivity and differ only in the title
        // extra they pass.
        findViewById<TextView>(R.id.xieyi).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                var intent = Intent(mcontext,xieyiActivity::class.java)
                intent.putExtra("title","协议")
                mcontext.startActivity(intent)
            }
        })


        findViewById<TextView>(R.id.yinsi).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                var intent = Intent(mcontext,xieyiActivity::class.java)
                intent.putExtra("title","隐私")
                mcontext.startActivity(intent)
            }
        })

    }

    interface MyListener{
        fun startInit()
    }


}
