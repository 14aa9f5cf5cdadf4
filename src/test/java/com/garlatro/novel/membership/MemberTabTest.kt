/*
 * Exercises the member tab logged out and logged in, the agreement pages, the consume history
 * refresh and the settings cache cleaner. Logged-out runs open the tab straight away; logged-in
 * runs register a fresh mobile first and hand the returned main screen to memberTab. Copy dialogs
 * are checked through the app's clipboard. The cache test writes a file into the app's cache
 * directory before opening settings.
 */
package com.garlatro.novel.membership

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.TextView
import com.garlatro.novel.MyApplication
import com.garlatro.novel.R
import com.garlatro.novel.membership.commonui.LoginActivity
import com.garlatro.novel.membership.commonui.SettingActivity
import com.garlatro.novel.xieyiActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.io.File

class MemberTabTest : MemberAppTest() {

    /**
     * Clicks the inner container of the included row view rather than the outer view with the
     * given id.
     */
    private fun item(main: android.app.Activity, id: Int) =
        main.findViewById<View>(id).findViewById<View>(R.id.rl_bar_item_container).performClick()

    private fun clip() = (MyApplication.INSTANCE.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
        .primaryClip!!.getItemAt(0).text.toString()

    /**
     * Pressing the right button copies the dialog's text and opens a confirmation dialog, which
     * becomes the latest dialog; the copied text is then read back from the clipboard.
     */
    private fun copyFromLatestDialog(): String {
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_buttons_layout_right_btn).performClick()
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("确定"))
        return clip()
    }

    @Test
    fun loggedOutShowsLoginBoxAndAgreementPages() {
        val main = memberTab()
        assertTrue(main.findViewById<View>(R.id.ll_member_login_container).isShown)
        assertFalse(main.findViewById<View>(R.id.rl_member_user_message_container).isShown)
        assertTrue(texts(main).containsAll(listOf("登录/注册", "登录后可获取邀请链接")))
        click(main, R.id.btn_member_sign_id)
        // The login screen is only checked as the next started intent, not launched.
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        click(main, R.id.yonghuxieyi)
        val agreement = next(main, xieyiActivity::class.java)
        assertTrue(agreement.findViewById<TextView>(R.id.title11).text.endsWith("用户协议"))
        click(agreement, R.id.qiehuan)
        val privacy = next(agreement, xieyiActivity::class.java)
        // Switching pages finishes the current agreement screen and starts a new one, here for the
        // privacy policy.
        assertTrue(agreement.isFinishing)
        assertTrue(privacy.findViewById<TextView>(R.id.title11).text.endsWith("隐私政策"))
    }

    @Test
    fun loggedInShowsUserShareLinkSignInAndCopyDialogs() {
        val mobile = freshMobile()
        val main = memberTab(register(mobile))
        val id = MyApplication.INSTANCE.userInfo!!.id
        waitUntil { main.findViewById<TextView>(R.id.tv_bar_content_text).text.startsWith("http") }
        // The nickname is built from the last four digits of the mobile, and a new member starts
        // with a zero balance and no membership.
        waitUntil { texts(main).containsAll(listOf("书友" + mobile.takeLast(4), "书友(用户ID:$id)", "0\n剩下数量", "未开通\n普通会员")) }
        val link = main.findViewById<TextView>(R.id.tv_bar_content_text).text.toString()
        assertTrue(link.endsWith("uid=$id"))

        click(main, R.id.btn_member_sign_id)
        waitUntil { toast() == "签到成功!" }
        // A fresh account has 0 coins, so the sign-in reward brings the server balance to 20.
        assertEquals(20, StubServer.coins(mobile))

        item(main, R.id.tv_member_earn_coin)
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains(link))
        assertEquals(link, copyFromLatestDialog())
        item(main, R.id.tv_member_contact_service)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.imgv_wechat_contact).performClick()
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("客服微信号"))
        assertEquals("YOUR_WX_LIANXI", copyFromLatestDialog())
    }

    @Test
    fun consumeHistoryRefreshEndsLoggedOutOrOnAFailedRequest() {
        // Passes once the refreshing text disappears, whether the request ends for lack of login
        // or with a failed answer.
        fun refreshEnds() {
            val history = Robolectric.buildActivity(ConsumeHistoryActivity::class.java).setup().get()
            history.findViewById<SmartRefreshLayout>(R.id.srl_consumeH_refresh).autoRefresh()
            waitUntil { !texts(history).contains("正在刷新…") }
        }
        refreshEnds()
        // the server has no consumption history to answer with
        register(freshMobile())
        refreshEnds()
    }

    @Test
    fun settingsShowsAndClearsTheCache() {
        val main = memberTab()
        // A 300 KiB file makes the shown size at least 300.00K; the pattern accepts 300.00K to
        // 999.99K or any value in M.
        File(MyApplication.INSTANCE.cacheDir, "h11.bin").writeBytes(ByteArray(300 * 1024))
        item(main, R.id.tv_member_setting)
        val setting = next(main, SettingActivity::class.java)
        val size = setting.findViewById<TextView>(R.id.tv_bar_right_text)
        assertTrue(size.text.toString(), size.text.matches(Regex("立即清理\\(([3-9]\\d\\d\\.\\d\\dK|\\d+\\.\\d\\dM)\\)")))
        item(setting, R.id.tv_setting_clean_history)
        // Clearing empties the whole cache directory, not only the file written here, so the label
        // drops to 0.00K.
        assertEquals("立即清理(0.00K)", size.text.toString())
    }
}
