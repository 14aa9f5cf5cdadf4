package com.garlatro.novel

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager

import com.garlatro.novel.app.AppConstants
import com.garlatro.novel.dialog.firstdialog
import com.garlatro.novel.utils.Preference
import com.garlatro.novel.widgets.FirstAdTupageAdapter

import java.io.File

/**
 * 启动页
 */
class SplashActivity : FragmentActivity(), firstdialog.MyListener {

    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // First run asks for consent; agreeing there asks for storage and then calls startInit.
        if (Preference(AppConstants.KEY_FIRST_START, true).value) {
            firstdialog(this).show()
        } else {
            startInit()
        }
    }

    /**
     * Shows the launch-ad images MainActivity cached whose end time (seconds) has not passed,
     * then opens MainActivity; with none it opens MainActivity at once.
     */
    override fun startInit() {
        val now = System.currentTimeMillis() / 1000
        val paths = ArrayList<String>()
        var i = 0
        // MainActivity stores entry i's end time under qidongyeadname + i and its image beside it.
        while (true) {
            val endtime = Preference(AppConstants.qidongyeadname + i, 0L).value
            if (endtime == 0L) break
            val path = externalCacheDir.toString() + "/" + AppConstants.qidongyeadname + i + ".png"
            if (endtime > now && File(path).exists()) {
                paths.add(path)
            }
            i++
        }
        if (paths.isEmpty()) {
            goMain()
            return
        }
        findViewById<ViewPager>(R.id.vp_splash_ad).adapter = FirstAdTupageAdapter(supportFragmentManager, paths)
        handler.postDelayed({ goMain() }, 3000)
    }

    private fun goMain() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
