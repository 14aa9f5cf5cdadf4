/*
 * Runs an Alipay PayTask on a new background thread and hands its raw result map back through a
 * Handler to a listener. payV2 starts the thread, and the thread posts a Message tagged
 * SDK_PAY_FLAG. The handler callback then picks out the resultStatus, result and memo entries,
 * parses result into AliPayResultBean and calls the listener. Set aliPayResultListener before a
 * result arrives, because a null listener drops the result.
 */
package com.garlatro.novel.wxapi

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import com.alipay.sdk.app.PayTask
import com.google.gson.Gson
import com.garlatro.novel.bean.pay.AliPayResultBean
import com.garlatro.novel.utils.LogUtil

class AliPayApiManager constructor(c:Context) {
    var context: Context? = c
    val TAG = "AliPayApiManager"
    private val SDK_PAY_FLAG = 1
    var aliPayResultListener : AliPayResultListener? = null


    /**
     * Handler(Callback) binds to the Looper of the thread that constructs this manager, so results
     * are delivered on that thread and not on the pay thread.
     */
    private val mHandler =
        Handler(Handler.Callback { msg ->
            if (msg.what == SDK_PAY_FLAG) {
                val rawResult = msg.obj as Map<String, String>
                var resultBean = ""
                var resultStatus = ""
                var resultInfo = ""
                for (key in rawResult.keys) {
                    if (TextUtils.equals(key, "resultStatus")) {
                        // checkNotNull throws IllegalStateException if the map holds null for the
                        // key; the lambda only supplies the exception message.
                        resultStatus = checkNotNull(rawResult[key]) { "" }
                    } else if (TextUtils.equals(key, "result")) {
                        resultBean = checkNotNull(rawResult[key]) { "" }
                    } else if (TextUtils.equals(key, "memo")) {
                        resultInfo = checkNotNull(rawResult[key]) { "" }
                    }
                }
                // An empty result string gives a null bean, and Gson is not called.
                var bean = if (resultBean.isEmpty()){
                    null
                }else{
                    Gson().fromJson(resultBean, AliPayResultBean::class.java)
                }
                // Only a status equal to "9000" reaches onPaySuccessed; any other status,
                // including a missing one, goes to onPayFailed with the memo text.
                if (TextUtils.equals(resultStatus, "9000")) {
                    aliPayResultListener?.onPaySuccessed(resultInfo,bean)
                } else {
                    aliPayResultListener?.onPayFailed(resultInfo)
                }
            }
            true
        })

    /**
     * 发起支付宝支付
     */
    fun payV2(orderInfo: String) {
        val payRunnable = Runnable {
            // PayTask needs an Activity, so a context that is not an Activity fails this cast.
            val alipay = PayTask(context as Activity?)
            val result =
                alipay.payV2(orderInfo, true)
            LogUtil.i("msp", result.toString())
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            mHandler.sendMessage(msg)
        }
        val payThread = Thread(payRunnable)
        payThread.start()
    }

    interface AliPayResultListener{
        fun onPaySuccessed(msg:String, t: AliPayResultBean?)
        fun onPayFailed(msg: String)
    }
}
