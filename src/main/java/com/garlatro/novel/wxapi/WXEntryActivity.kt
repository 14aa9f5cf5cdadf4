/*
 * Receives WeChat SDK callbacks for login. onCreate and onNewIntent pass the incoming intent to an
 * IWXAPI created with the app id, which then calls back onReq or onResp. A successful SendAuth
 * response hands its code to the shared WxApiManager, which exchanges it for an access token. The
 * activity closes after any response.
 */
package com.garlatro.novel.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.garlatro.novel.app.AppConstants
import com.garlatro.novel.utils.LogUtil
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

@Suppress("DEPRECATION")
class WXEntryActivity : Activity(), IWXAPIEventHandler {
    var api: IWXAPI? = null
    val TAG = "WXEntryActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, AppConstants.WECHAT_APP_ID, false)
        try {
            api?.handleIntent(intent, this)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the newest intent before that intent is handled.
        setIntent(intent)
        api?.handleIntent(intent, this)
    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    override fun onResp(resp: BaseResp?) {

        LogUtil.d(TAG, "onResp:$resp")

        // Both branches are empty; the auth handling below checks the result again on its own.
        when (resp?.errCode) {
            BaseResp.ErrCode.ERR_OK -> {//发送成功
            }
            BaseResp.ErrCode.ERR_AUTH_DENIED -> {//用户拒绝授权
            }
        }
        //授权登录的回调，用code换取access_token
        if (resp != null && resp.type == ConstantsAPI.COMMAND_SENDAUTH && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // This line is reached only for ERR_OK responses of type COMMAND_SENDAUTH, which is
            // the type this cast expects.
            val authResp = resp as SendAuth.Resp
            WxApiManager.instance(this.applicationContext).askAccessTokenFromWx(authResp.code)

        }
        // finish runs for every response, whatever its type or error code.
        finish()
    }

    override fun onReq(req: BaseReq?) {
        LogUtil.d(TAG, "req:$req")
    }

}
