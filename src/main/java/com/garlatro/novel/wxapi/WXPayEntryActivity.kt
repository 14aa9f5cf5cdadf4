/*
 * Receives WeChat payment results. The intent that starts or re-enters the activity goes to an
 * IWXAPI created with the app id, which calls onResp or onReq. For a COMMAND_PAY_BY_WX response, a
 * toast reports the outcome. Only on success is a broadcast sent, with action
 * ACTION_WECHAT_PAY_RESULT and extra "result" set to "1", for receivers elsewhere in the app. The
 * activity finishes after any response.
 */
package com.garlatro.novel.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.garlatro.novel.app.AppConstants
import com.garlatro.novel.utils.LogUtil
import com.garlatro.novel.utils.ToastUtil
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    var api: IWXAPI? = null
    val TAG = "WXPayEntryActivity"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        api = WXAPIFactory.createWXAPI(this, AppConstants.WECHAT_APP_ID, false)
        // An exception while handling the launch intent is only printed, and then onCreate returns
        // normally.
        try {
            api?.handleIntent(intent, this)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Same order as onCreate's handling: getIntent is updated first, then the new intent is
        // dispatched to this handler.
        setIntent(intent)
        api?.handleIntent(intent, this)
        LogUtil.e(TAG, "onNewIntent")
    }

    override fun onResp(resp: BaseResp?) {
        LogUtil.e(TAG, "onPayFinish,onResp$resp")
        if (resp != null && resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            LogUtil.e(TAG, "onPayFinish,errCode=" + resp.errCode);
            // Error codes other than these three show no toast, and no code except ERR_OK sends a
            // broadcast.
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> {
                    ToastUtil.getInstance().showToast("支付成功")
                    var intent = Intent()
                    intent.action = AppConstants.ACTION_WECHAT_PAY_RESULT
                    intent.putExtra("result", "1")
                    sendBroadcast(intent)
                }
                BaseResp.ErrCode.ERR_USER_CANCEL -> {
                    ToastUtil.getInstance().showToast("用户取消支付")
                }
                BaseResp.ErrCode.ERR_COMM -> {
                    ToastUtil.getInstance().showToast("支付失败")
                }
            }
        }
        finish()
    }

    override fun onReq(req: BaseReq?) {
        LogUtil.e(TAG, "onReq=$req")
    }

}
