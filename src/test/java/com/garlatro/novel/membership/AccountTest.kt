/*
 * Covers registration, login, password reset, profile editing, phone binding, logout, closing an
 * account, an expired token and restoring a saved login, with StubServer as the backend. The tests
 * chain screens by taking each started intent, through next or by building an activity from
 * nextStartedActivity, and hand results back to the caller with result(). SMS codes are read from
 * StubServer.lastSmsCode, so a test types whatever code the server sent. later advances the clock
 * for countdowns and delayed finishes, and restartedMain or a new main() shows the member tab
 * after login state changes.
 */
package com.garlatro.novel.membership

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.garlatro.novel.MainActivity
import com.garlatro.novel.MyApplication
import com.garlatro.novel.R
import com.garlatro.novel.membership.commonui.ForgotPasswordActivity
import com.garlatro.novel.membership.commonui.InputSMSCodeActivity
import com.garlatro.novel.membership.commonui.LoginActivity
import com.garlatro.novel.membership.commonui.RegisterActivity
import com.garlatro.novel.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URL
import javax.imageio.ImageIO

class AccountTest : MemberAppTest() {

    /**
     * Each call builds a new MainActivity from scratch.
     */
    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * The login screen is reached through the member tab's login button, so it starts logged out.
     */
    private fun loginScreen(main: MainActivity): LoginActivity {
        memberTab(main)
        click(main, R.id.btn_member_login)
        return next(main, LoginActivity::class.java)
    }

    /**
     * The caller passes a main screen already switched to the member tab, where the settings row
     * lives.
     */
    private fun accountCentre(main: MainActivity): AccountCentreActivity {
        click(main, R.id.ll_member_system_setting)
        return next(main, AccountCentreActivity::class.java)
    }

    private fun enabled(a: Activity, id: Int) = a.findViewById<View>(id).isEnabled

    @Test
    fun registerWithSmsCountdownResendAndWrongCode() {
        val mobile = freshMobile()
        val login = loginScreen(main())
        click(login, R.id.tv_login_register)
        val reg = next(login, RegisterActivity::class.java)
        type(reg, R.id.edt_register_mobile, mobile)
        type(reg, R.id.edt_register_password, "pw5678")
        click(reg, R.id.btn_register_go)
        // The SMS screen is built from the intent RegisterActivity started, so it gets that
        // screen's extras; the controller is kept for the lifecycle calls below.
        val smsScreen = Robolectric.buildActivity(InputSMSCodeActivity::class.java, shadowOf(reg).nextStartedActivity).setup()
        val sms = smsScreen.get()
        val first = smsCode(mobile)
        later(1000)
        // One second in, the SMS screen shows the mobile number and 58 (秒)重新发送.
        assertTrue(texts(sms).containsAll(listOf(mobile, "58 (秒)重新发送")))
        // back from the background the countdown goes on and no new code is sent
        smsScreen.pause().stop().restart().resume()
        later(1000)
        assertTrue(texts(sms).contains("57 (秒)重新发送"))
        assertEquals(first, StubServer.lastSmsCode(mobile))
        assertFalse(enabled(sms, R.id.tv_sms_code_send))
        // Another 60 seconds runs the countdown out, so the resend control shows 重新发送 and can be
        // clicked.
        later(60000)
        assertTrue(texts(sms).contains("重新发送"))
        click(sms, R.id.tv_sms_code_send)
        waitUntil { StubServer.lastSmsCode(mobile) != first }
        val code = StubServer.lastSmsCode(mobile)!!
        // Picks a code that cannot match: 111111 when the real code is 000000, and 000000
        // otherwise.
        type(sms, R.id.edt_sms_code_code, if (code == "000000") "111111" else "000000")
        click(sms, R.id.btn_sms_code_phone_next)
        waitUntil { toast() == "验证码错误" }
        type(sms, R.id.edt_sms_code_code, "")
        // An empty code disables the next button.
        assertFalse(enabled(sms, R.id.btn_sms_code_phone_next))
        type(sms, R.id.edt_sms_code_code, code)
        click(sms, R.id.btn_sms_code_phone_next)
        waitUntil { sms.isFinishing }
        // The SMS screen's result goes back to RegisterActivity, and later(600) lets the
        // registration screen's delayed finish run.
        result(reg, sms)
        later(600)
        waitUntil { reg.isFinishing }
        val main = memberTab(restartedMain())
        // A new user's default name is 书友 followed by the last four digits of the mobile.
        waitUntil { texts(main).contains("书友" + mobile.takeLast(4)) }
    }

    @Test
    fun passwordLoginAndWechatQqWithoutTheirApps() {
        val login = loginScreen(main())
        click(login, R.id.imgbtn_login_wechat_login)
        click(login, R.id.imgbtn_login_qq_login)
        later(100)
        // With neither app installed, the two buttons neither close the login screen nor start
        // anything.
        assertFalse(login.isFinishing)
        assertNull(shadowOf(login).peekNextStartedActivity())
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
        // A denied auth response closes WXEntryActivity.
        entry.onResp(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_AUTH_DENIED })
        assertTrue(entry.isFinishing)

        type(login, R.id.edt_login_username, "13800000001")
        type(login, R.id.edt_login_password, "wrong")
        click(login, R.id.btn_login_login)
        waitUntil { toast() == "手机号或密码错误" }
        // A rejected password leaves the app logged out.
        assertFalse(MyApplication.INSTANCE.isLogin)
        type(login, R.id.edt_login_password, "123456")
        click(login, R.id.btn_login_login)
        waitUntil { login.isFinishing }
        val main = restartedMain()
        // Once logged in, the member badge on the bottom navigation is hidden.
        assertEquals(View.GONE, main.findViewById<View>(R.id.tv_main_nav_book_member).visibility)
        memberTab(main)
        waitUntil { texts(main).contains("书友(用户ID:1001)") }
    }

    @Test
    fun forgotPasswordThenTheNewPasswordLogsIn() {
        val mobile = freshMobile()
        register(mobile, "old111")
        // Clearing the stored user after registering makes the login screen start logged out.
        MyApplication.INSTANCE.deleteUserInfo()
        val login = loginScreen(main())
        click(login, R.id.tv_login_forget_password)
        val phone = next(login, InputPhoneNumberActivity::class.java)
        type(phone, R.id.edt_bind_phone_number, mobile)
        click(phone, R.id.btn_bind_phone_next)
        val sms = next(phone, InputSMSCodeActivity::class.java)
        type(sms, R.id.edt_sms_code_code, smsCode(mobile))
        click(sms, R.id.btn_sms_code_phone_next)
        val fp = next(sms, ForgotPasswordActivity::class.java)
        assertFalse(enabled(fp, R.id.btn_forgot_password_next))
        type(fp, R.id.edt_forgot_password_pwd1, "new222")
        type(fp, R.id.edt_forgot_password_pwd2, "new333")
        click(fp, R.id.btn_forgot_password_next)
        // Mismatched passwords are rejected with a toast at once, before any server call.
        assertEquals("两次密码输入不一致!", toast())
        type(fp, R.id.edt_forgot_password_pwd2, "new222")
        click(fp, R.id.btn_forgot_password_next)
        waitUntil { fp.isFinishing }
        result(sms, fp)
        result(phone, sms)
        // Results pass back one screen at a time, and the phone screen closes once the SMS screen
        // reports success.
        assertTrue(phone.isFinishing)
        type(login, R.id.edt_login_username, mobile)
        type(login, R.id.edt_login_password, "old111")
        click(login, R.id.btn_login_login)
        // The old password must now fail and the new one succeed.
        waitUntil { toast() == "手机号或密码错误" }
        type(login, R.id.edt_login_password, "new222")
        click(login, R.id.btn_login_login)
        waitUntil { login.isFinishing }
    }

    @Test
    fun avatarFromCameraOrAlbumUploadedAndNicknameEdited() {
        val acc = accountCentre(memberTab(register(freshMobile())))
        // With the permissions already granted, the dialog choices start the camera or album
        // directly.
        shadowOf(MyApplication.INSTANCE).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Opens the avatar dialog, clicks item index and returns the intent it started; 0 is the
        // camera and 2 the album.
        fun choose(index: Int): Intent {
            click(acc, R.id.rl_account_edit_avatar)
            ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.ll_items_ios_dialog_content).getChildAt(index).performClick()
            return shadowOf(acc).nextStartedActivity
        }
        val camera = choose(0)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        shadowOf(acc).receiveResult(camera, Activity.RESULT_OK, null)
        val cameraCrop = shadowOf(acc).nextStartedActivity
        // After the camera returns OK, a crop is started on the same URI the camera was told to
        // write to.
        assertEquals(camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT), cameraCrop.data)
        // A cancelled crop ends the camera path without an upload.
        shadowOf(acc).receiveResult(cameraCrop, Activity.RESULT_CANCELED, null)

        val album = choose(2)
        assertEquals(Intent.ACTION_PICK, album.action)
        val picked = Uri.fromFile(File(MyApplication.INSTANCE.cacheDir, "picked.png"))
        shadowOf(acc).receiveResult(album, Activity.RESULT_OK, Intent().setData(picked))
        val crop = shadowOf(acc).nextStartedActivity
        assertEquals(picked, crop.data)
        // A 150 by 150 PNG, written where the crop was told to save its output, stands in as the
        // cropped image.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(150, 150, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        File(crop.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!).writeBytes(png)
        // The current drawable is kept so the check below can see the avatar being replaced.
        val shown: Drawable = acc.findViewById<ImageView>(R.id.imgv_account_edit_avatar).drawable
        shadowOf(acc).receiveResult(crop, Activity.RESULT_OK, null)
        waitUntil { toast() == "更新头像成功!" }
        // The URL the server returns as headimg must serve exactly the uploaded bytes.
        assertArrayEquals(png, URL(MyApplication.INSTANCE.userInfo!!.headimg).readBytes())
        waitUntil { acc.findViewById<ImageView>(R.id.imgv_account_edit_avatar).drawable !== shown }

        click(acc, R.id.rl_account_edit_nickname)
        val nick = next(acc, NickNameEditActivity::class.java)
        val save = nick.window.decorView.findViewById<View>(R.id.tv_bar_red_orange_right_text)
        save.performClick()
        // An empty name is refused with a toast and the screen stays open.
        assertEquals("请输入名称!", toast())
        type(nick, R.id.edt_nickname_edit_name, "新名字")
        save.performClick()
        waitUntil { nick.isFinishing }
        result(acc, nick)
        assertTrue(texts(acc).contains("新名字"))
        // Returning from the nickname screen must start nothing new.
        assertNull(shadowOf(acc).peekNextStartedActivity())
        assertEquals("新名字", MyApplication.INSTANCE.userInfo!!.nickname)
    }

    @Test
    fun bindPhoneThenLogout() {
        val mobile = freshMobile()
        val acc = accountCentre(memberTab(register(mobile)))
        click(acc, R.id.rl_account_bind_phone)
        val phone = next(acc, InputPhoneNumberActivity::class.java)
        // The bound number is shown masked as 137*** plus its last four digits, so the test
        // expects freshMobile to begin with 137.
        assertTrue(texts(phone).containsAll(listOf("已绑定手机号码:137***" + mobile.takeLast(4), "更换手机号")))
        click(phone, R.id.btn_bind_phone_next)
        val sms = next(phone, InputSMSCodeActivity::class.java)
        type(sms, R.id.edt_sms_code_code, smsCode(mobile))
        click(sms, R.id.btn_sms_code_phone_next)
        // Each poll moves the clock one second, so delayed work on the SMS screen can run.
        waitUntil { later(1000); sms.isFinishing }
        assertEquals("绑定手机号成功!", toast())
        result(phone, sms)
        assertTrue(phone.isFinishing)

        click(acc, R.id.btn_setting_login_out)
        // The logout dialog's OK button ends the session and closes the account centre.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_logout_ok).performClick()
        waitUntil { acc.isFinishing }
        assertFalse(MyApplication.INSTANCE.isLogin)
        // The member tab then shows the login container again.
        assertTrue(memberTab().findViewById<View>(R.id.ll_member_login_container).isShown)
    }

    @Test
    fun closeAccountInTwoStepsRemovesItOnTheServer() {
        val mobile = freshMobile()
        val acc = accountCentre(memberTab(register(mobile)))
        click(acc, R.id.xiaohu)
        val dialog = ShadowDialog.getLatestDialog()
        // The first click turns the dialog into a second confirmation step, and the account still
        // exists with 0 coins.
        dialog.findViewById<View>(R.id.goout).performClick()
        assertTrue(texts(dialog.window!!.decorView).containsAll(listOf("你确定想好了吗？", "我想好了，确认销户")))
        assertEquals(0, StubServer.coins(mobile))
        // The wait between the two clicks is real time, because Thread.sleep does not move
        // Robolectric's clock.
        Thread.sleep(1100)
        dialog.findViewById<View>(R.id.goout).performClick()
        waitUntil { acc.isFinishing }
        // StubServer reports -1 coins for the removed account.
        assertEquals(-1, StubServer.coins(mobile))
        assertFalse(MyApplication.INSTANCE.isLogin)
    }

    @Test
    fun expiredTokenSendsTheUserToLogin() {
        val mobile = freshMobile()
        val main = memberTab(register(mobile))
        waitUntil { texts(main).contains("书友" + mobile.takeLast(4)) }
        StubServer.expireToken(mobile)
        click(main, R.id.btn_member_sign_id)
        // An expired token on a member action produces this toast, logs the app out and starts
        // LoginActivity.
        waitUntil { toast() == "登录已过期，请重新登录" }
        assertFalse(MyApplication.INSTANCE.isLogin)
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun savedLoginIsRestoredAtRestart() {
        val mobile = freshMobile()
        register(mobile)
        val app = MyApplication.INSTANCE
        app.userInfo = null
        app.isLogin = false
        // Clearing the in-memory login and running onCreate again must bring back the saved user
        // with the same mobile.
        app.onCreate()
        assertTrue(app.isLogin)
        assertEquals(mobile, app.userInfo!!.mobile)
        val main = memberTab(main())
        waitUntil { texts(main).contains("书友" + mobile.takeLast(4)) }
        assertEquals(View.GONE, main.findViewById<TextView>(R.id.tv_main_nav_book_member).visibility)
    }
}
