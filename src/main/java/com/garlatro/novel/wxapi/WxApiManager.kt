/*
 * Wraps the WeChat SDK for login and payment through one shared instance whose IWXAPI lives in the
 * companion object. Call instance(context) before the other methods, because it creates api on
 * first use; until then the null-safe sendReq calls are skipped. Login takes two steps. First,
 * askWechatAuthToLogin stores a listener and sends an auth request. Then WXEntryActivity passes
 * the returned code to askAccessTokenFromWx, which calls the token service and reports to that
 * listener. wxPay fills a PayReq from values the caller supplies and sends it.
 */
package com.garlatro.novel.wxapi

import android.content.Context
import android.text.TextUtils
import com.gt.doubledisplay.http.rxjava.observable.NetTransformer
import com.garlatro.novel.app.AppConstants
import com.garlatro.novel.bean.pay.WxAccessTokenBean
import com.garlatro.novel.bean.pay.WxUserInfo
import com.garlatro.novel.net.HttpCall
import com.garlatro.novel.rx.HttpObserver
import com.garlatro.novel.utils.LogUtil
import com.garlatro.novel.utils.MD5Util
import com.garlatro.novel.utils.ToastUtil
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.util.Arrays

@Suppress("DEPRECATION")
class WxApiManager {
    /**
     * Only one listener is kept. Each askWechatAuthToLogin call replaces the previous one and
     * nothing clears it, so token results go to the most recently registered listener.
     */
    private var wechatLisetener: WechatLisetener? = null
    val TAG = "WxApiManager"
    fun askWechatAuthToLogin(listener: WechatLisetener) {
        this.wechatLisetener = listener
        val req = SendAuth.Req()
        req.openId = AppConstants.WECHAT_APP_ID
        req.scope = "snsapi_userinfo"
        req.state = "novel_wechat_test"
        api?.sendReq(req)
    }

    /**
     * 向微信后台获取AccessToken
     *
     * @param code 请求参数
     */
    fun askAccessTokenFromWx(code: String) {
        // Both success and onError report to the listener stored by askWechatAuthToLogin; if no
        // listener was ever set, the result is only logged.
        HttpCall.service
            .requestWxAccessToken(
                appid = AppConstants.WECHAT_APP_ID,
                secret = AppConstants.WECHAT_APP_SECRET, code = code, grantType = "authorization_code"
            )
            .compose(NetTransformer.transformerOriginal())
            .subscribe(object : HttpObserver<WxAccessTokenBean>() {
                override fun success(result: WxAccessTokenBean) {
                    LogUtil.e(
                        TAG,
                        "------>向微信后台请求accessToken成功" + ",wechatLisetener:" + wechatLisetener

                    )
                    this@WxApiManager.wechatLisetener?.onWechatAuthSuccessed(result)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    this@WxApiManager.wechatLisetener?.onWechatAuthFailed(e.localizedMessage)
                }
            })
    }

    /**
     * 向后台请求特定用户的数据
     *
     * @param access_token access_token
     * @param openid       openid
     * @param lang         lang
     */
    fun askUserInfoByToken(access_token: String, openid: String, lang: String) {
        // Only success is overridden, so errors get HttpObserver's default handling, and the user
        // data is shown in a toast rather than returned to a caller.
        HttpCall.service.requestWxUserinfoByToken(access_token, openid, lang)
            .compose(NetTransformer.transformer()).subscribe(object : HttpObserver<WxUserInfo>() {
                override fun success(result: WxUserInfo) {
                    LogUtil.e(TAG, "------>向后台请求特定用户的数据成功:$result")

                    ToastUtil.getInstance().showToast("向后台请求特定用户的数据成功:$result")
                }
            })
    }

    /**
     * 调用微信支付
     */
    fun wxPay(mchId: String, prepayId: String, map: HashMap<String, String>?, shopKey: String, sign: String, packages: String, timestamp: String, noncestr: String) {

        val params = HashMap<String, String>()
        val req = PayReq()
        req.appId = AppConstants.WECHAT_APP_ID
        params.put(req.appId,AppConstants.WECHAT_APP_ID)
        req.partnerId = mchId
        params.put(req.partnerId,mchId)

        req.prepayId = prepayId
        params.put(req.prepayId,prepayId)
        // 固定值 Sign=WXPay
        req.packageValue = "Sign=WXPay"
        params[req.packageValue] = "Sign=WXPay"

        // nonceStr and timeStamp are copied unchanged into the request, so they must be the same
        // strings the caller used to produce sign.
        req.nonceStr = noncestr

        req.timeStamp = timestamp

        if (map != null) {
            params.putAll(map)
        }

        // sign is sent exactly as given; this method computes no signature of its own.
        req.sign = sign
        api?.sendReq(req)

    }

    /**
     * Joins key=value pairs in sorted key order with "&", appends "&key=" plus shopKey and returns
     * MD5Util.encrypt of the bytes. For example, {b=2, a=1} with shopKey k gives the string
     * a=1&b=2&key=k before hashing.
     */
    private fun setSign(paramMap: Map<String, String>, shopKey: String): String {
        Arrays.sort(arrayOf(paramMap.keys))
        val keyList = sort2List(paramMap)
        var signStr = ""
        for (i in 0 until keyList.size) {
            // A key whose value is null or empty is left out entirely, key included.
            if (TextUtils.isEmpty(paramMap[keyList[i]])) {
                continue
            }
            // Only the last index omits the trailing "&"; the separator before key is added after
            // the loop.
            signStr += if (i < keyList.size - 1) {
                keyList[i] + "=" + paramMap[keyList[i]] + "&"
            } else {
                keyList[i] + "=" + paramMap[keyList[i]]
            }
        }
        val stringSignTemp = signStr + "&key=" + shopKey
        return MD5Util.encrypt(stringSignTemp.toByteArray())
    }

    /**
     * 将map按照参数名字母排序
     */
    private fun sort2List(map: Map<String, String>): List<String> {
        // Sorting uses natural String order, which is case-sensitive, so "Z" comes before "a".
        val keyList = ArrayList<String>()
        for (s in map.keys) {
            keyList.add(s)
        }
        keyList.sort()
        // Prints each value to standard output in sorted key order; the returned list holds keys
        // only.
        for (s in keyList) {
            System.out.println(map[s])
        }
        return keyList
    }

    interface WechatLisetener {
        fun onWechatAuthSuccessed(wxBean: WxAccessTokenBean)

        fun onWechatAuthFailed(msg: String)
    }


    companion object {
        /**
         * Both fields are process-wide: every caller of instance gets the same object, and that
         * object shares one api.
         */
        private var api: IWXAPI? = null
        private var instance = WxApiManager()

        /**
         * The context is used only when api is still null, so later calls reuse the first api.
         * This call passes true as the third createWXAPI argument, while the entry activities pass
         * false.
         */
        fun instance(context: Context): WxApiManager {


            if (api == null) {
                api = WXAPIFactory.createWXAPI(context, AppConstants.WECHAT_APP_ID, true)
            }
            return instance
        }
    }


}
