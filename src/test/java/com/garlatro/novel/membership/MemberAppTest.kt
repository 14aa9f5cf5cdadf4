package com.garlatro.novel.membership

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.garlatro.novel.AppTest
import com.garlatro.novel.MainActivity
import com.garlatro.novel.R
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.time.Duration

/** The member area's own steps: typing, clicking, results handed back, the member tab. */
abstract class MemberAppTest : AppTest() {

    fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

    fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Waits for the SMS screen's code to reach the server's gateway and returns it. */
    fun smsCode(mobile: String): String {
        waitUntil { StubServer.lastSmsCode(mobile) != null }
        return StubServer.lastSmsCode(mobile)!!
    }

    fun memberTab(main: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()): MainActivity {
        click(main, R.id.ll_main_nav_book_member)
        waitUntil { true }
        return main
    }
}
