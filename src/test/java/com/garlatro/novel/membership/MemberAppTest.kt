package com.garlatro.novel.membership

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.garlatro.novel.AppTest
import com.garlatro.novel.MainActivity
import com.garlatro.novel.MyApplication
import com.garlatro.novel.R
import com.garlatro.novel.membership.commonui.InputSMSCodeActivity
import com.garlatro.novel.membership.commonui.RegisterActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.time.Duration

/** The member area's own steps: fresh phones, registering through the app, the member tab. */
abstract class MemberAppTest : AppTest() {

    fun freshMobile() = "137" + (System.nanoTime() % 100000000).toString().padStart(8, '0')

    fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

    fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** Hands [from]'s result to [to], which started it for a result. */
    fun result(to: Activity, from: Activity) {
        val sa = shadowOf(from)
        shadowOf(to).receiveResult(from.intent, sa.resultCode, sa.resultIntent)
    }

    /** Waits for the SMS screen's code to reach the server's gateway and returns it. */
    fun smsCode(mobile: String): String {
        waitUntil { StubServer.lastSmsCode(mobile) != null }
        return StubServer.lastSmsCode(mobile)!!
    }

    /** Registers [mobile] through RegisterActivity and the SMS screen; returns the main screen it restarts. */
    fun register(mobile: String, password: String = "pw1234"): MainActivity {
        val reg = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        type(reg, R.id.edt_register_mobile, mobile)
        type(reg, R.id.edt_register_password, password)
        click(reg, R.id.btn_register_go)
        val sms = next(reg, InputSMSCodeActivity::class.java)
        type(sms, R.id.edt_sms_code_code, smsCode(mobile))
        click(sms, R.id.btn_sms_code_phone_next)
        waitUntil { sms.isFinishing }
        result(reg, sms)
        later(600)
        waitUntil { reg.isFinishing }
        return restartedMain()
    }

    /** The main screen a login restarts (FLAG_ACTIVITY_NEW_TASK from the application). */
    fun restartedMain(): MainActivity {
        val intent: Intent = shadowOf(MyApplication.INSTANCE).nextStartedActivity
        require(intent.component!!.className == MainActivity::class.java.name)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    fun memberTab(main: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()): MainActivity {
        click(main, R.id.ll_main_nav_book_member)
        waitUntil { true }
        return main
    }
}
