/*
 * Screen where the user sets a new password for a phone number and code that the caller passes in.
 * The user types the password twice, and tapping next sends the number, the new password and the
 * code, each passed through DesUtil.encrypt, to changePassword. Both text watchers write to the
 * shared password field and refresh the next button, so the button's state follows whichever box
 * changed last. When the call completes, the activity returns RESULT_OK with result "1" and
 * closes.
 */
package com.garlatro.novel.membership.commonui

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.gt.doubledisplay.http.rxjava.observable.NetTransformer
import com.garlatro.novel.BaseActivity
import com.garlatro.novel.R
import com.garlatro.novel.net.HttpCall
import com.garlatro.novel.rx.HttpObserver
import com.garlatro.novel.utils.DesUtil
import com.garlatro.novel.utils.LogUtil
import com.garlatro.novel.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_forgot_password.*

/**
 * Description: 忘记密码界面
 */
class ForgotPasswordActivity : BaseActivity(), View.OnClickListener {

    companion object {
        /**
         * Starts for a result so the caller gets the "result" extra set in onComplete; the "code"
         * and "number" keys must match the ones read in initCreate.
         */
        fun goToForgotPasswordActivity(context: Activity, number: String,code: String, requestCode: Int) {
            var intent: Intent = Intent(context, ForgotPasswordActivity::class.java)
            intent.putExtra("code", code)
            intent.putExtra("number", number)
            context.startActivityForResult(intent, requestCode)
        }
    }
    private val TAG = "ForgotPasswordActivity"
    lateinit var number: String //用户输入的电话号码
    lateinit var code: String
    lateinit var password: String

    override fun getLayoutId(): Int {
        return R.layout.activity_forgot_password
    }

    override fun initCreate() {
        setBarContent(null)
        // Fields start empty so the enableBtnNext call below sees length 0 and disables the button
        // until a password is typed.
        number = ""
        code = ""
        password = ""
        if(null != intent) {
            code = intent.getStringExtra("code")
            number = intent.getStringExtra("number")
        }
        edt_forgot_password_pwd1.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Both watchers overwrite this one field, so the button reflects only the box
                // edited last; typing "a" in the first box and then clearing the second disables
                // the button even though the first still holds "a".
                this@ForgotPasswordActivity.password = if (s != null && s.length > 0) s.toString() else ""
                enableBtnNext(password)
            }
        })
        edt_forgot_password_pwd2.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                this@ForgotPasswordActivity.password = if (s != null && s.length > 0) s.toString() else ""
                enableBtnNext(password)
            }
        })
        enableBtnNext(password)
        btn_forgot_password_next.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        val id = v?.id
        if (id == btn_forgot_password_next.id) {
            // Needs both boxes non-empty and equal: "abc" and "abc" pass, while "abc" and "" fail.
            val passwordsMatch: Boolean = edt_forgot_password_pwd1.text.toString().length > 0
                    && edt_forgot_password_pwd2.text.toString().length > 0
                    && edt_forgot_password_pwd2.text.toString() == edt_forgot_password_pwd1.text.toString()
            if (passwordsMatch) {
                LogUtil.e("number:$number")
                HttpCall.service.changePassword(
                        DesUtil.encrypt(number),DesUtil.encrypt(edt_forgot_password_pwd2.text.toString()),DesUtil.encrypt(code))
                        .compose(NetTransformer.transformer())
                        .subscribe(object : HttpObserver<String>() {
                            override fun success(result: String) {

                            }

                            override fun onError(e: Throwable) {
                                super.onError(e)
                            }

                            // The screen is closed only here; success is empty and onError defers
                            // to HttpObserver, so a failed call, which in RxJava ends without
                            // onComplete, leaves the screen open.
                            override fun onComplete() {
                                val intent = Intent()
                                intent.putExtra("result", "1")
                                this@ForgotPasswordActivity.setResult(Activity.RESULT_OK, intent)
                                finish()
                                ToastUtil.getInstance().showToast("修改密码成功!")
                            }
                        })
            } else if (edt_forgot_password_pwd2.text.toString() != edt_forgot_password_pwd1.text.toString()) {
                ToastUtil.getInstance().showNewShort("两次密码输入不一致!")
            } else
                ToastUtil.getInstance().showNewShort("未知错误!")
        }
    }

    override fun getBarStyleNum(): Int {
        return BAR_ORANGE
    }

    // Only the length is checked here, not whether the boxes match: non-empty gives the yellow
    // enabled button, and empty gives the gray disabled one.
    private fun enableBtnNext(password: String) {
        val length = password.length
        var drawable: Drawable
        var enable = true
        if (length > 0) {
            drawable = resources.getDrawable(R.drawable.btn_circle_corners_yellow)
        } else {
            enable = false
            drawable = resources.getDrawable(R.drawable.btn_circle_corners_gray)
        }
        btn_forgot_password_next.background = drawable
        btn_forgot_password_next.isEnabled = enable
    }
}
