/*
 * Shows the refusal dialog reached from firstdialog, sized to 80% of screen width and 30% of its
 * height, which back and outside taps cannot close. Its two buttons either return to a fresh
 * firstdialog or exit the app.
 */
package com.garlatro.novel.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.garlatro.novel.MyApplication
import com.garlatro.novel.R

class firstdialog_jujue(var mcontext: Context) :Dialog(mcontext)  {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutInflater.from(mcontext).inflate(R.layout.firstdialog_jujue, null))
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        window!!.attributes.width = (mcontext.resources.displayMetrics.widthPixels * 0.8).toInt()
        window!!.attributes.height = (mcontext.resources.displayMetrics.heightPixels * 0.3).toInt()
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        findViewById<Button>(R.id.goin).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // A new firstdialog is built from the same context, so it again expects that
                // context to be a SplashActivity.
                firstdialog(mcontext).show()
                this@firstdialog_jujue.dismiss()
            }
        })

        findViewById<TextView>(R.id.goout).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // appExit runs before dismiss, so dismissing this dialog is the last step of the
                // exit path.
                MyApplication.INSTANCE.appExit()
                this@firstdialog_jujue.dismiss()
            }
        })

    }

}
