/*
 * Registers a user by collecting a mobile number and password, handing them to the SMS code screen
 * in "register" mode, and logging in automatically once that screen reports success. `onClick`
 * checks that both fields are non-empty and starts the SMS screen for a result. A successful
 * result posts a delayed message whose handler calls `login`. `login` re-reads the same two
 * fields, and on success stores the mobile number, saves the user, restarts `MainActivity` in a
 * fresh task and finishes this screen. `initCreate` must run first to attach this listener to both
 * buttons.
 */
package com.garlatro.novel.membership.commonui

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.InputType
import android.text.TextUtils
import android.view.View

import com.gt.doubledisplay.http.rxjava.observable.NetTransformer
import com.gyf.immersionbar.ImmersionBar
import com.garlatro.novel.BaseActivity
import com.garlatro.novel.MainActivity
import com.garlatro.novel.MyApplication
import com.garlatro.novel.R
import com.garlatro.novel.app.AppConstants
import com.garlatro.novel.bean.UserInfo
import com.garlatro.novel.bean.event.UpdateHomeNavHead
import com.garlatro.novel.net.HttpCall
import com.garlatro.novel.rx.HttpObserver
import com.garlatro.novel.rx.RxBus
import com.garlatro.novel.rx.transformer.ProgressTransformer
import com.garlatro.novel.utils.DesUtil
import com.garlatro.novel.utils.Preference
import com.garlatro.novel.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_register.*

class RegisterActivity : BaseActivity(), View.OnClickListener {

    val TAG = "RegisterActivity"

    // Used only to match the result from the SMS screen; it shares the value 101 with
    // `MSG_ID_TO_LOGIN`, but the two are checked in separate channels.
    val REQUEST_CODE_SMS: Int = 101//短信验证码
    private val MSG_ID_TO_LOGIN = 101

    override fun getLayoutId(): Int = R.layout.activity_register

    // A no-arg `Handler` binds to the looper of the thread that builds this activity, so `login`
    // runs there, after the delay set in `onActivityResult`.
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            val id = msg?.what

            // 网络
            if (id == MSG_ID_TO_LOGIN) {
                login()
            }
        }
    }

    override fun onClick(v: View?) {
        val id = v!!.id
        if (id == imgBtn_register_pwd_eye.id) {
            val eyeInputType = edt_register_password.inputType
            var nowInputType = 0
            // Alternates the field between two exact input-type values and swaps the eye icon to
            // match; any other input type leaves the field and icon unchanged.
            if (eyeInputType == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                nowInputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                edt_register_password.inputType = nowInputType
                imgBtn_register_pwd_eye.background = resources.getDrawable(R.mipmap.icon_eye_close)
            } else if (eyeInputType == InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                nowInputType = InputType.TYPE_TEXT_VARIATION_PASSWORD
                edt_register_password.inputType = nowInputType
                imgBtn_register_pwd_eye.background = resources.getDrawable(R.mipmap.icon_eye_open)
            }
            // Puts the cursor back at the end of the text after the input type has been
            // reassigned.
            edt_register_password.setSelection(edt_register_password.text.toString().length)
        } else if (id == btn_register_go.id) {
            if (TextUtils.isEmpty(edt_register_mobile.text.toString())) {
                ToastUtil.getInstance().showToast("请输入手机号码!")
                return
            }
            if (TextUtils.isEmpty(edt_register_password.text.toString())) {
                ToastUtil.getInstance().showToast("请输入密码!")
                return
            }
            // Passes the raw password and mobile number; they are encrypted only later, in
            // `login`.
            InputSMSCodeActivity.goToSmsCodeActivity(this
                    , "验证码"
                    , edt_register_mobile.text.toString(), "register"
                    , edt_register_password.text.toString(), REQUEST_CODE_SMS)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Requires the matching request code, `RESULT_OK`, non-null data and a "result" extra
        // equal to "1"; anything else, such as a cancelled SMS screen, does nothing.
        if (requestCode == REQUEST_CODE_SMS && resultCode == Activity.RESULT_OK && data != null) {
            if ("1" == data.getStringExtra("result")) {//说明注册成功
                // Clearing any pending message first means repeated success results within 500 ms
                // still trigger a single login.
                handler.removeMessages(MSG_ID_TO_LOGIN)
                handler.sendEmptyMessageDelayed(MSG_ID_TO_LOGIN, 500)
            }
        }
    }


    private fun login() {
        // Reads the edit texts at call time, so the credentials are whatever the fields hold when
        // the delayed message fires; both are DES-encrypted by `DesUtil` before sending.
        HttpCall.service.login(DesUtil.encrypt(edt_register_mobile.text.toString())
                , DesUtil.encrypt(edt_register_password.text.toString()))
                .compose(NetTransformer.transformer())
                .compose(ProgressTransformer(this))
                .compose(bindToLifecycle<UserInfo>())
                .subscribe(object : HttpObserver<UserInfo>() {
                    override fun success(result: UserInfo) {
                        // Saves the plain mobile number under `KEY_USER_MOBILE` before the user
                        // info is stored and the screen closes.
                        Preference(AppConstants.KEY_USER_MOBILE,"").value=edt_register_mobile.text.toString()
                        onUserLogin(result)
                        finish()
                    }
                })
    }

    private fun onUserLogin(result: UserInfo) {
        RxBus.send(UpdateHomeNavHead())
        MyApplication.INSTANCE.saveUserInfo(result)
        val intent = Intent(MyApplication.INSTANCE, MainActivity::class.java)
        // `FLAG_ACTIVITY_NEW_TASK` is needed because the start uses the application context, not
        // an activity; `CLEAR_TASK` drops the existing back stack so `MainActivity` becomes the
        // only screen.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        MyApplication.INSTANCE.startActivity(intent)
    }

    override fun initCreate() {
        ImmersionBar.with(this).supportActionBar(true)
        btn_register_go.setOnClickListener(this)
        imgBtn_register_pwd_eye.setOnClickListener(this)
    }

    override fun getBarStyleNum(): Int = BaseActivity.BAR_ORANGE
}
