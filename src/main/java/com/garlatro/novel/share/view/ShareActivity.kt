/*
 * Opened through getIntent with a ShareBean, the app ids and a channel type, the activity picks
 * WeChat or the QQ SDK by type, sends the share and finishes with the result code in its reply.
 * WeChat reports at once from sendReq; QQ and QZone report later through qqListener, which Tencent
 * calls back from onActivityResult.
 */
package com.garlatro.novel.share.view

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle

import com.garlatro.novel.share.ShareProxy
import com.garlatro.novel.share.model.AppId
import com.garlatro.novel.share.model.ShareBean
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

/**
 * Sends one share through its SDK and returns RESULT_OK with "result_msg": 1 success, 2 cancel,
 * 3 failure.
 */
class ShareActivity : Activity() {

    /**
     * Shared by both QQ paths; each callback finishes the activity with its own code.
     */
    private val qqListener = object : IUiListener {
        override fun onComplete(response: Any?) {
            finishWithResult(1)
        }

        override fun onCancel() {
            finishWithResult(2)
        }

        override fun onError(uiError: UiError) {
            finishWithResult(3)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both extras must be present: the casts throw on null, so ShareProxy.init has to run
        // before getIntent is called.
        val bean = intent.getSerializableExtra(EXTRA_BEAN) as ShareBean
        val appId = intent.getSerializableExtra(EXTRA_APP_ID) as AppId
        // A missing type reads as -1 and, like 4, falls to the failure branch.
        when (intent.getIntExtra(EXTRA_TYPE, -1)) {
            0 -> shareToWx(appId.wechat, bean, SendMessageToWX.Req.WXSceneSession)
            1 -> shareToWx(appId.wechat, bean, SendMessageToWX.Req.WXSceneTimeline)
            2 -> shareToQQ(appId.qq, bean)
            3 -> shareToQZone(appId.qq, bean)
            // No Weibo SDK is built in, so a Weibo share fails.
            else -> finishWithResult(3)
        }
    }

    private fun shareToWx(wxAppId: String, bean: ShareBean, scene: Int) {
        // true asks the SDK to check the WeChat signature; registerApp must come before sendReq.
        val api = WXAPIFactory.createWXAPI(this, wxAppId, true)
        api.registerApp(wxAppId)
        val webpage = WXWebpageObject()
        webpage.webpageUrl = bean.url
        val msg = WXMediaMessage(webpage)
        msg.title = bean.title
        msg.description = bean.text
        // 0 is never a valid resource id, so it marks a share without a thumbnail.
        if (bean.imageRes != 0) {
            msg.setThumbImage(BitmapFactory.decodeResource(resources, bean.imageRes))
        }
        val req = SendMessageToWX.Req()
        // The timestamp keeps transaction strings distinct between shares.
        req.transaction = "webpage" + System.currentTimeMillis()
        req.message = msg
        req.scene = scene
        // sendReq is false when WeChat is not installed or refuses the request.
        finishWithResult(if (api.sendReq(req)) 1 else 3)
    }

    // Bundle keys and values are the QQ SDK's (QQShare / QzoneShare): req_type 1 is a web page.
    private fun qqParams(bean: ShareBean) = Bundle().apply {
        putInt("req_type", 1)
        putString("title", bean.title)
        putString("summary", bean.text)
        putString("targetUrl", bean.url)
    }

    private fun shareToQQ(qqAppId: String, bean: ShareBean) {
        val params = qqParams(bean)
        // QQ takes one image url as a string; QZone below takes a list under the same key.
        params.putString("imageUrl", bean.imageUrl)
        Tencent.createInstance(qqAppId, applicationContext).shareToQQ(this, params, qqListener)
    }

    private fun shareToQZone(qqAppId: String, bean: ShareBean) {
        val params = qqParams(bean)
        params.putStringArrayList("imageUrl", arrayListOf(bean.imageUrl))
        Tencent.createInstance(qqAppId, applicationContext).shareToQzone(this, params, qqListener)
    }

    /**
     * The QQ SDK returns through this activity's result; onActivityResultData hands it to
     * qqListener, without which the QQ paths never finish.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Tencent.onActivityResultData(requestCode, resultCode, data, qqListener)
    }

    private fun finishWithResult(resultMsg: Int) {
        // RESULT_OK is set for every outcome; callers tell success, cancel and failure apart only
        // by result_msg.
        setResult(Activity.RESULT_OK, Intent().putExtra("result_msg", resultMsg))
        finish()
    }

    companion object {
        private const val EXTRA_BEAN = "share_bean"
        private const val EXTRA_APP_ID = "share_app_id"
        private const val EXTRA_TYPE = "share_type"

        /**
         * type: 0 WeChat, 1 Moments, 2 QQ, 3 QZone, 4 Weibo. The app ids are those ShareProxy was
         * initialised with.
         */
        @JvmStatic
        fun getIntent(context: Activity, bean: ShareBean, type: Int): Intent {
            // ShareProxy's appId is read when the intent is built, not when the share runs.
            return Intent(context, ShareActivity::class.java)
                    .putExtra(EXTRA_BEAN, bean)
                    .putExtra(EXTRA_APP_ID, ShareProxy.getInstance().appId)
                    .putExtra(EXTRA_TYPE, type)
        }
    }
}
