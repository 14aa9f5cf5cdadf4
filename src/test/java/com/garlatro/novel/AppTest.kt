package com.garlatro.novel

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.garlatro.novel.app.AppConstants
import com.garlatro.novel.membership.commonui.InputSMSCodeActivity
import com.garlatro.novel.membership.commonui.LoginActivity
import com.garlatro.novel.membership.commonui.RegisterActivity
import com.garlatro.novel.utils.Preference
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.time.Duration

/** Runs the app against the server stand-in, which each test JVM starts once. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    @Before
    fun startServer() {
        StubServer.start(Uri.parse(MyApplication.INSTANCE.getString(R.string.base_url)).port)
        Preference(AppConstants.KEY_FIRST_START, true).value = false
    }

    /** Lets the main looper run the app's answers until [done] holds. */
    fun waitUntil(timeoutMs: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            Thread.sleep(20)
        }
    }

    /** Builds the activity [from] started last, as Android would. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        require(intent.component!!.className == type.name) { "started ${intent.component}" }
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Logs in through LoginActivity as a user would. */
    fun login(mobile: String = "13800000001", password: String = "123456") {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.edt_login_username).setText(mobile)
        login.findViewById<EditText>(R.id.edt_login_password).setText(password)
        login.findViewById<View>(R.id.btn_login_login).performClick()
        waitUntil { login.isFinishing }
    }

    fun freshMobile() = "137" + (System.nanoTime() % 100000000).toString().padStart(8, '0')

    /** Registers [mobile] through RegisterActivity and the SMS screen; returns the main screen it restarts. */
    fun register(mobile: String, password: String = "123456"): MainActivity {
        val reg = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        reg.findViewById<EditText>(R.id.edt_register_mobile).setText(mobile)
        reg.findViewById<EditText>(R.id.edt_register_password).setText(password)
        reg.findViewById<View>(R.id.btn_register_go).performClick()
        val sms = next(reg, InputSMSCodeActivity::class.java)
        waitUntil { StubServer.lastSmsCode(mobile) != null }
        sms.findViewById<EditText>(R.id.edt_sms_code_code).setText(StubServer.lastSmsCode(mobile))
        sms.findViewById<View>(R.id.btn_sms_code_phone_next).performClick()
        waitUntil { sms.isFinishing }
        result(reg, sms)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        waitUntil { reg.isFinishing }
        return restartedMain()
    }

    /** Hands [from]'s result to [to], which started it for a result. */
    fun result(to: Activity, from: Activity) =
        shadowOf(to).receiveResult(from.intent, shadowOf(from).resultCode, shadowOf(from).resultIntent)

    /** The main screen a login restarts (FLAG_ACTIVITY_NEW_TASK from the application). */
    fun restartedMain(): MainActivity {
        val intent: Intent = shadowOf(MyApplication.INSTANCE).nextStartedActivity
        require(intent.component!!.className == MainActivity::class.java.name)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    /** A newly registered user with [coins] on the server, logged in again to hold that balance. */
    fun newUser(coins: Int): String {
        val mobile = freshMobile()
        register(mobile)
        StubServer.setCoins(mobile, coins)
        login(mobile)
        return mobile
    }

    /** The main screen as the launcher leaves it, its home page loaded. */
    fun home(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { texts(main).contains("主编力荐") }
        return main
    }

    /** Lays the screen out, by default tall enough to show every row of its lists. */
    fun layout(a: Activity, height: Int = 20000) {
        shadowOf(Looper.getMainLooper()).idle()
        val d = a.window.decorView
        val w = a.resources.displayMetrics.widthPixels
        d.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        d.layout(0, 0, w, height)
    }

    /** The screen [from] started last must be [type]; returns its int extra [key]. */
    fun opened(from: Activity, type: Class<*>, key: String = "id"): Int {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return intent.getIntExtra(key, -1)
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun texts(view: View): List<String> = when (view) {
        is TextView -> if (view.isShown && view.text.isNotEmpty()) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(activity: Activity) = texts(activity.window.decorView)
}
