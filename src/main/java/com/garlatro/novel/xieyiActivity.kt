/*
 * Shows one of two HTML texts from AppConstants in a WebView, chosen by the "title" extra: "协议"
 * selects yonghuxieyi, and any other value selects yonghuyinsi. The toggle label switches to the
 * other text by finishing this screen and starting a new instance with the opposite title. Rapid
 * taps are filtered through the last-click-time helpers.
 */
package com.garlatro.novel

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.garlatro.novel.app.AppConstants
import com.garlatro.novel.utils.getLastClickTime
import com.garlatro.novel.utils.setLastClickTime

class xieyiActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.yonghuxieyi)

        // A missing extras bundle or title throws, so callers must always pass "title".
        val mtitle  = intent.extras!!.getString("title")!!
        if ("协议" == mtitle) {
            findViewById<TextView>(R.id.title11).setText("千媚小说用户协议")
            findViewById<TextView>(R.id.qiehuan).setText("用户隐私")
            // Loads the HTML with a null base URL, decoded as UTF-8.
            findViewById<WebView>(R.id.web).loadDataWithBaseURL(null,AppConstants.yonghuxieyi,"text/html","utf-8",null)
        }else{
            findViewById<TextView>(R.id.title11).setText("千媚小说隐私政策")
            findViewById<TextView>(R.id.qiehuan).setText("用户协议")
            findViewById<WebView>(R.id.web).loadDataWithBaseURL(null,AppConstants.yonghuyinsi,"text/html","utf-8",null)
        }
        findViewById<ImageView>(R.id.back).setOnClickListener{
            finish()
        }
        findViewById<TextView>(R.id.qiehuan).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // ignore repeated taps within 800 ms
                val current = System.currentTimeMillis()
                // A tap is dropped unless more than 800 ms have passed since the last recorded
                // one; Checkable views skip the check. For example, with taps at 1000 and 1500 ms,
                // the second is ignored because 500 is not above 800.
                if (current - view.getLastClickTime() > 800L || view is Checkable) {
                    view.setLastClickTime(current)

                    if ("协议" == mtitle) {
                          // Finishing before starting leaves one of these screens on the back
                          // stack instead of stacking them.
                          finish()
                         startActivity(Intent(this@xieyiActivity,xieyiActivity::class.java)
                         .apply {
                             putExtra("title","隐私")
                         })
                    }else{
                        finish()
                        startActivity(Intent(this@xieyiActivity,xieyiActivity::class.java)
                            .apply {
                                putExtra("title","协议")
                            })
                    }
                }
            }
        })
    }
}
