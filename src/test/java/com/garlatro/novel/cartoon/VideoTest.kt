/*
 * Checks VideoDetailActivity opened from the search's video tab. A paid video hands its url to the
 * player and shows a pay dialog; each payment way records an unpaid order on the server. A free
 * video switches to full screen and back, and a recommendation replaces the screen with another
 * video. The screen needs a login, and leaving the pay dialog ends it. The last test sends a
 * successful Alipay result straight to AliPayApiManager's handler and checks the trade it passes
 * on. videoFrom builds the detail from the intent the previous screen started, then waits for its
 * data.
 */
package com.garlatro.novel.cartoon

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Handler
import android.os.Message
import android.view.View
import com.garlatro.novel.MyApplication
import com.garlatro.novel.R
import com.garlatro.novel.bean.pay.AliPayResultBean
import com.garlatro.novel.home.video.VideoDetailActivity
import com.garlatro.novel.membership.commonui.LoginActivity
import com.garlatro.novel.wxapi.AliPayApiManager
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer

class VideoTest : CartoonTestBase() {

    /** The video found by [keyword] in the search's video tab, opened from its first row. */
    private fun video(keyword: String): ActivityController<VideoDetailActivity> {
        val search = search(keyword, 3)
        tapRow(search, R.id.rv_home_search_result_video, 0)
        return videoFrom(search)
    }

    private fun videoFrom(from: Activity): ActivityController<VideoDetailActivity> {
        val controller = Robolectric.buildActivity(VideoDetailActivity::class.java, shadowOf(from).nextStartedActivity).setup()
        // The detail and the recommendations arrive from the server after setup, so both are
        // waited for before any check.
        waitUntil { controller.get().detail != null && texts(controller.get()).contains("相关推荐") }
        return controller
    }

    private fun player(detail: VideoDetailActivity) = detail.findViewById<StandardGSYVideoPlayer>(R.id.sgp_video_detail_player)

    @Test
    fun paidVideoFromSearchHandsThePlayerItsUrlAndOrdersUnpaidByWechatOrAlipay() {
        val mobile = newUser(0)
        val detail = video("夜景").get()
        assertEquals("城市夜景航拍", player(detail).titleTextView.text.toString())
        // The player keeps its url in the private field mUrl, read here by reflection.
        val url = StandardGSYVideoPlayer::class.java.getDeclaredField("mUrl").apply { isAccessible = true }.get(player(detail))
        // Only the port varies, so the match allows any digits there.
        assertTrue("$url", "$url".matches(Regex("http://127.0.0.1:\\d+/media/video_2.mp4")))
        val pay = detail.payDialog!!
        assertTrue(pay.isShowing && texts(pay.window!!.decorView).contains("¥6.00元"))
        pay.findViewById<View>(R.id.tv_need_pay_pay).performClick()
        val ways = ShadowDialog.getLatestDialog()
        assertTrue(texts(ways.window!!.decorView).contains("选择支付方式"))
        ways.findViewById<View>(R.id.imgv_wechat_contact).performClick()
        // The WeChat way only creates an order, which the server keeps as unpaid.
        waitUntil { StubServer.orders(mobile) == listOf("wechat video 2 unpaid") }
        ways.findViewById<View>(R.id.imgv_qq_contact).performClick()
        // the Alipay SDK answers without a payment: the screen says so and still asks to pay
        waitUntil(40000) { toast() == "支付失败,请重试!" }
        assertEquals(listOf("wechat video 2 unpaid", "alipay video 2 unpaid"), StubServer.orders(mobile))
        assertTrue(pay.isShowing && !detail.isFinishing)
    }

    @Test
    fun freeVideoTogglesFullscreenAndARecommendationOpensAnotherVideo() {
        newUser(0)
        val controller = video("日出")
        val detail = controller.get()
        assertEquals("山间日出延时摄影", player(detail).titleTextView.text.toString())
        assertEquals(null, detail.payDialog)
        val bar = detail.findViewById<View>(R.id.fl_base_bar)
        player(detail).fullscreenButton.performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, detail.requestedOrientation)
        assertEquals(View.GONE, bar.visibility)
        // the device turns; back leaves full screen first, then the screen
        controller.configurationChange(Configuration(detail.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        detail.onBackPressed()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, detail.requestedOrientation)
        assertEquals(View.VISIBLE, bar.visibility)
        assertFalse(detail.isFinishing)
        tapRow(detail, R.id.rv_video_detail, 0)
        // Tapping a recommendation finishes this screen and starts another VideoDetailActivity,
        // which videoFrom builds from that intent.
        assertTrue(detail.isFinishing)
        val other = videoFrom(detail).get()
        assertEquals("城市夜景航拍", player(other).titleTextView.text.toString())
    }

    @Test
    fun videoNeedsLoginAndLeavingThePayDialogEndsTheScreen() {
        val search = search("夜景", 3)
        tapRow(search, R.id.rv_home_search_result_video, 0)
        // Logged out, the tapped row opens LoginActivity instead of the detail.
        assertEquals(LoginActivity::class.java.name, shadowOf(search).nextStartedActivity.component!!.className)
        newUser(0)
        val detail = video("流水").get()
        assertTrue(texts(detail.payDialog!!.window!!.decorView).contains("¥3.00元"))
        // Leaving the pay dialog this way finishes the video screen.
        detail.payDialog!!.findViewById<View>(R.id.tv_need_pay_more).performClick()
        assertTrue(detail.isFinishing)
    }

    @Test
    fun alipaySuccessHandsOnTheTradeFromTheResultField() {
        val manager = AliPayApiManager(MyApplication.INSTANCE)
        var paid: AliPayResultBean? = null
        manager.aliPayResultListener = object : AliPayApiManager.AliPayResultListener {
            override fun onPaySuccessed(msg: String, t: AliPayResultBean?) { paid = t }
            override fun onPayFailed(msg: String) = throw AssertionError(msg)
        }
        // The handler is taken from the private field mHandler so a result can be sent without the
        // Alipay SDK.
        val handler = AliPayApiManager::class.java.getDeclaredField("mHandler").apply { isAccessible = true }.get(manager) as Handler
        val result = """{"alipay_trade_app_pay_response":{"code":"10000","out_trade_no":"SN1"},"sign":"s","sign_type":"RSA2"}"""
        // Message what 1 carries the result map; resultStatus 9000 leads to onPaySuccessed, and
        // onPayFailed would fail the test.
        handler.dispatchMessage(Message.obtain(handler, 1, mapOf("resultStatus" to "9000", "result" to result, "memo" to "")))
        // The trade number SN1 is read from the JSON in the result field.
        assertEquals("SN1", paid!!.alipay_trade_app_pay_response.out_trade_no)
    }
}
