/*
 * Runs the SMS verification step shared by registration, password reset and phone binding. The
 * caller starts it through the companion helper with a number, title, flow type and password. On
 * the first resume it sends a code to that number and starts a 60-second resend countdown. One
 * main-thread Handler runs two self-reposting one-second timers, one for the resend button and one
 * for the short wait after a phone bind, each driven by a shared counter field. When Next is
 * tapped with a code entered, the flow type decides whether to register, open the forgot-password
 * screen or bind the phone, and each successful path returns RESULT_OK with a "result" extra of
 * "1".
 */
package com.garlatro.novel.membership.commonui

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.gt.doubledisplay.http.rxjava.observable.NetTransformer
import com.garlatro.novel.BaseActivity
import com.garlatro.novel.MyApplication
import com.garlatro.novel.R
import com.garlatro.novel.bean.UserInfo
import com.garlatro.novel.bean.member.SmsCodeBean
import com.garlatro.novel.exception.ApiException
import com.garlatro.novel.net.HttpCall
import com.garlatro.novel.rx.HttpObserver
import com.garlatro.novel.rx.transformer.ProgressTransformer
import com.garlatro.novel.utils.DesUtil
import com.garlatro.novel.utils.LogUtil
import com.garlatro.novel.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_input_sms_code.*

class InputSMSCodeActivity : BaseActivity(), View.OnClickListener {
    val TAG = "InputSMSCodeActivity"
    // Message id for the resend countdown. It shares the value 101 with REQUEST_CODE_FORGET_PWD
    // without conflict, because one is a Handler message id and the other an activity request
    // code.
    private val MSG_ID_NUMBER_CODE_COUNT_DOWN = 101
    // Seconds left before sending is allowed again. The handler counts down only while this is
    // above zero, and setting it to 0 makes the next tick restore the button.
    private var countDownTime = 0

    private val COUNT_DOWN_TIME = 60


    // Flow selector read from the intent. Next acts only for "register", "pwd" and "bind", and any
    // other value does nothing.
    var type = ""
    private val BIND_COUNT_DOWN_TIME = 3
    // Seconds still to wait after a bind succeeds. It is set to 3 when the bind completes, or to
    // -1 by the user-info refresh so that the next tick finishes at once.
    private var bindCountDownTime = 0

    // Created on the main thread during construction, so it uses the main looper and its messages
    // may touch views. Each branch removes its own pending message before reposting, so at most
    // one tick of each kind is queued.
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            when (msg?.what) {
                // Example: sendSMSCode leaves the counter at 60, so the first tick shows 59. After
                // the tick that shows 0, the next one takes the else branch and re-enables
                // sending, about 60 seconds after the send.
                MSG_ID_NUMBER_CODE_COUNT_DOWN -> {
                    if (countDownTime > 0) {
                        countDownTime--
                        tv_sms_code_send.text = "$countDownTime (秒)重新发送"
                        enableBtnSendCode(false)
                        removeMessages(MSG_ID_NUMBER_CODE_COUNT_DOWN)
                        sendEmptyMessageDelayed(MSG_ID_NUMBER_CODE_COUNT_DOWN, 1000)
                    } else {
                        tv_sms_code_send.text = "重新发送"
                        countDownTime = 0
                        enableBtnSendCode(true)
                        removeMessages(MSG_ID_NUMBER_CODE_COUNT_DOWN)
                    }
                }
                MSG_ID_UPDATE_USERINFO -> {
                    // wait until the user info is refreshed or the countdown runs out, then finish
                    if (bindCountDownTime > 0) {
                        bindCountDownTime--
                        removeMessages(MSG_ID_UPDATE_USERINFO)
                        sendEmptyMessageDelayed(MSG_ID_UPDATE_USERINFO, 1000)
                    } else {
                        // Both the timeout and the early exit triggered by updateUserInfo land
                        // here, so the bind is reported as successful even if the user-info
                        // refresh never succeeded.
                        removeMessages(MSG_ID_UPDATE_USERINFO)
                        bindCountDownTime = 0
                        ToastUtil.getInstance().showToast("绑定手机号成功!")
                        val intent = Intent()
                        intent.putExtra("result", "1")
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                }
            }
        }
    }

    companion object {

        /**
         * Starts this screen for a result; password is only used by the "register" flow. On
         * success the caller's onActivityResult receives requestCode with RESULT_OK and
         * "result"="1".
         */
        fun goToSmsCodeActivity(
            context: Activity,
            title: String,
            number: String,
            type: String,
            password: String,
            requestCode: Int
        ) {
            val intent = Intent(context, InputSMSCodeActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("number", number)
            intent.putExtra("type", type)
            intent.putExtra("password", password)
            context.startActivityForResult(intent, requestCode)
        }
    }


    // Declared after the handler, which works because handleMessage reads it only when a message
    // arrives, after construction has finished.
    private val MSG_ID_UPDATE_USERINFO = 102

    override fun onClick(v: View?) {
        when (v?.id) {
            tv_sms_code_send.id -> {
                // Resend uses the number from the intent. The button is disabled while the
                // countdown runs, so a resend is only possible once the countdown ends or a failed
                // send re-enables it.
                if (number.length > 0) {
                    sendSMSCode(number)
                } else {
                    ToastUtil.getInstance().showToast("发送验证码失败!")
                }
            }
            btn_sms_code_phone_next.id -> {
                // Next is normally disabled while the field is empty (see enableBtnNext), so the
                // prompt in the else branch is a fallback.
                if (edt_sms_code_code.text.toString().length > 0) {
                    when (type) {
                        "register" -> {
                            LogUtil.i("number:$number")
                            // Phone, password and code each pass through DesUtil.encrypt before
                            // the register call.
                            val mobile = DesUtil.encrypt(number)
                            val pwd = DesUtil.encrypt(password)
                            val code = DesUtil.encrypt(edt_sms_code_code.text.toString())
                            HttpCall
                                    .service
                                    .register(mobile, pwd, code)
                                    .compose(NetTransformer.transformer())
                                    .compose(bindToLifecycle())
                                    .subscribe(object : HttpObserver<UserInfo>() {
                                        override fun success(result: UserInfo) {
                                            ToastUtil.getInstance().showToast("注册成功!")
                                            val intent = Intent()
                                            intent.putExtra("result", "1")
                                            setResult(Activity.RESULT_OK, intent)
                                            finish()
                                        }
                                    })
                        }
                        "pwd" -> {
                            // The code is not checked here. It is handed to the forgot-password
                            // screen along with the number, and that screen's result comes back
                            // through onActivityResult under REQUEST_CODE_FORGET_PWD.
                            ForgotPasswordActivity.goToForgotPasswordActivity(
                                this,
                                number,
                                edt_sms_code_code.text.toString(),
                                REQUEST_CODE_FORGET_PWD
                            )
                        }
                        "bind" -> {
                            // Sends the number shown in tv_sms_code_number rather than the number
                            // field. onResume fills that view from the same intent extra when the
                            // extra is non-empty.
                            HttpCall
                                .service
                                .bindPhone(DesUtil.encrypt(tv_sms_code_number.text.toString()), DesUtil.encrypt(edt_sms_code_code.text.toString()))
                                .compose(NetTransformer.transformer())
                                .compose(ProgressTransformer<String>(this))
                                .subscribe(object : HttpObserver<String>() {
                                    override fun success(result: String) {
                                    }

                                    override fun onError(e: Throwable) {
                                        super.onError(e)
                                    }

                                    // RxJava does not call onComplete after onError, so the
                                    // refresh and the wait start only after the bind call
                                    // succeeded. The user-info request goes out first, then a
                                    // 3-second fallback timer starts, and whichever ends first
                                    // finishes the screen.
                                    override fun onComplete() {
                                        updateUserInfo()
                                        handler.removeMessages(MSG_ID_UPDATE_USERINFO)
                                        bindCountDownTime = BIND_COUNT_DOWN_TIME
                                        handler.sendEmptyMessage(MSG_ID_UPDATE_USERINFO)
                                    }
                                })
                        }
                    }

                } else {
                    if (edt_sms_code_code.text.toString().length == 0) {
                        ToastUtil.getInstance().showNewShort("请输入验证码!")
                    }
                }
            }
        }
    }

    // Refreshes and stores UserInfo after a bind. On success it sets the bind counter to -1 and
    // posts a tick, which takes the else branch and finishes at once instead of waiting out the 3
    // seconds. There is no onError override, so a failed refresh leaves the timer to finish the
    // screen.
    private fun updateUserInfo() {
        HttpCall.service
                .requestUserInfo()
                .compose(NetTransformer.transformer())
                .subscribe(object : HttpObserver<UserInfo>() {
                    override fun success(result: UserInfo) {
                        MyApplication.INSTANCE.saveUserInfo(result)
                        handler.removeMessages(MSG_ID_UPDATE_USERINFO)
                        bindCountDownTime = -1
                        handler.sendEmptyMessage(MSG_ID_UPDATE_USERINFO)
                    }
                })
    }

    // Request code for the forgot-password screen started in the "pwd" flow.
    private val REQUEST_CODE_FORGET_PWD = 101

    // Passes a successful password reset back to this screen's caller with the same "result"="1"
    // contract and closes. Any other result leaves the screen open.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CODE_FORGET_PWD -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    when (data.getStringExtra("result")) {
                        "1" -> {
                            val intent = Intent()
                            intent.putExtra("result", "1")
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    // number and password come from the intent in onResume, and code mirrors the input field
    // through the TextWatcher.
    var number = ""
    var code = ""
    var password = ""

    override fun getBarStyleNum(): Int {
        return BaseActivity.BAR_ORANGE
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_input_sms_code
    }

    // The send button starts disabled. The first countdown tick from onResume keeps it disabled,
    // and the end of the countdown or a failed send enables it.
    override fun initCreate() {
        setBarContent(null)

        tv_sms_code_send.setOnClickListener(this)
        btn_sms_code_phone_next.setOnClickListener(this)

        edt_sms_code_code.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // code holds the field's text, or "" when the field is empty, and the Next button
                // follows it.
                code = if (s != null && s.isNotEmpty()) {
                    s.toString()
                } else {
                    ""
                }
                enableBtnNext(code)
            }

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

        })
        enableBtnSendCode(false)
    }

    override fun onResume() {
        super.onResume()
        // The code is sent on the first resume only; a later one (back from the background or the
        // forgot-password screen) leaves that code and its countdown running.
        if (number.isNotEmpty()) return
        // getStringExtra returns a nullable platform value, so a missing extra makes its
        // assignment to a non-null property throw. The catch logs that, and the fields read after
        // it keep their defaults.
        try {
            intent?.let {
                number = it.getStringExtra("number")

                if (number.length > 0) {
                    tv_sms_code_number.text = number
                }

                setTitle(it.getStringExtra("title"))
                type = it.getStringExtra("type")
                password = it.getStringExtra("password")
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        // With no number, every resume repeats the read and the failure toast, because the guard
        // above only returns once number is set.
        if (number.length > 0) {
            sendSMSCode(number)
        } else {
            ToastUtil.getInstance().showToast("发送验证码失败,请重试!")
        }
        // Syncs Next with any code typed before this resume.
        enableBtnNext(code)
    }

    // Colour and enabled state change together, so the send link looks disabled exactly when it
    // is.
    private fun enableBtnSendCode(enable: Boolean) {
        val textColor = resources.getColor(if (enable) R.color.light_blue else R.color.gray)
        tv_sms_code_send.setTextColor(textColor)
        tv_sms_code_send.isEnabled = enable
    }

    private fun enableBtnNext(code: String) {
        val enable = code.length > 0
        val btnBg = if (enable)
            resources.getDrawable(R.drawable.btn_circle_corners_yellow)
        else
            resources.getDrawable(R.drawable.btn_circle_corners_gray)
        btn_sms_code_phone_next.background = btnBg
        btn_sms_code_phone_next.isEnabled = enable
    }

    // Requests a code for number and restarts the resend countdown. The tick is queued before
    // countDownTime is set to 60. The main-thread handler processes that tick only after this call
    // returns, so it sees 60.
    private fun sendSMSCode(number: String) {
        LogUtil.i(number)
        HttpCall
                .service
                .sendSMSCodeToPhone(DesUtil.encrypt(number))
                .compose(NetTransformer.transformer())
                .subscribe(object : HttpObserver<SmsCodeBean>() {
                    override fun success(result: SmsCodeBean) {
                        // A server reply code of "51" is treated as a failed send. Zeroing the
                        // counter lets the next tick re-enable the button.
                        when (result.return_sms_code) {
                            "51" -> {
                                ToastUtil.getInstance().showToast("发送验证码失败!")
                                countDownTime = 0
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        try {
                            // a network error counts as a failed send too
                            val code = (e as? ApiException)?.code ?: 100
                            // Only code 100, or any non-ApiException, resets the countdown and
                            // re-enables sending right away; other API error codes leave the
                            // countdown running. Because onError does not call super,
                            // HttpObserver's own error handling is skipped here.
                            if (100 == code) {
                                ToastUtil.getInstance().showToast("发送验证码失败,请重试!")
                                countDownTime = 0
                                enableBtnSendCode(true)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
        // removeMessages first drops a tick left from an earlier send, so two countdowns never run
        // at once.
        handler.removeMessages(MSG_ID_NUMBER_CODE_COUNT_DOWN)
        handler.sendEmptyMessage(MSG_ID_NUMBER_CODE_COUNT_DOWN)
        countDownTime = COUNT_DOWN_TIME
    }

    override fun onDestroy() {
        // Drops every queued tick, so neither timer updates views or calls finish on a destroyed
        // activity, and pending messages no longer hold the activity through the handler.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
