/*
 * Collects a phone number and passes it to InputSMSCodeActivity for either phone binding or
 * password setting, with the flow chosen by the "type" extra. initCreate runs in a fixed order: it
 * reads the "title" and "type" extras, prefills the number from the stored user info, adds a
 * watcher that keeps `number` in step with the field, and sets the Next button's first state.
 * Clicking Next opens the SMS-code screen for a result. This screen closes only when that screen
 * reports success.
 */
package com.garlatro.novel.membership

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.garlatro.novel.BaseActivity
import com.garlatro.novel.MyApplication
import com.garlatro.novel.R
import com.garlatro.novel.membership.commonui.InputSMSCodeActivity
import com.garlatro.novel.utils.LogUtil
import com.garlatro.novel.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_bind_phone.*
import kotlinx.android.synthetic.main.layout_red_or_orange_gradient_bar.*

class InputPhoneNumberActivity : BaseActivity(),View.OnClickListener{
    private val TAG = "InputPhoneNumberActivity"
    var type = ""
    private val REQUEST_CODE_BIND_PHONE = 101
    var number = ""
    companion object {
        /**
         * The title goes to the bar text. Only "bind" and "pwd" as type lead anywhere when Next is
         * clicked.
         */
        fun goToInputNumberActivity(context: Context,title: String,type: String) {
            val intent = Intent(context,InputPhoneNumberActivity::class.java)
            intent.putExtra("type",type)
            intent.putExtra("title",title)
            context.startActivity(intent)
        }
    }


    override fun onClick(v: View?) {
        val id = v?.id
        // With a type other than "bind" or "pwd", a non-empty number does nothing.
        if (id == btn_bind_phone_next.id) {
            LogUtil.e(TAG,"type:$type")
            val number = edt_bind_phone_number.text.toString()
            if (number.isNotEmpty()) {
                when(type) {
                    "bind" -> //绑定手机
                        InputSMSCodeActivity.goToSmsCodeActivity(this,"验证码",edt_bind_phone_number.text.toString(),type,"",REQUEST_CODE_BIND_PHONE)
                    "pwd" ->// 修改和设置密码
                        InputSMSCodeActivity.goToSmsCodeActivity(this,"验证码",edt_bind_phone_number.text.toString(),type,"",REQUEST_CODE_BIND_PHONE)
                }
            } else {
                ToastUtil.getInstance().showNewShort("请输入手机号码!")
            }
        }
    }
    // Closes only for REQUEST_CODE_BIND_PHONE with RESULT_OK and a "result" extra equal to "1".
    // Any other outcome keeps this screen open so the user can try again.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_BIND_PHONE &&  resultCode == Activity.RESULT_OK && data != null && "1" == data.getStringExtra("result")) {
            finish()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
    override fun initCreate() {
        // The extras are read before the prefill below, because the prefill branches on `type`.
        intent?.let {
            if (intent.getStringExtra("title").length > 0) {
                tv_bar_red_orange_title.text = intent.getStringExtra("title")
            }
            if (intent.getStringExtra("type").length > 0) {
                type = intent.getStringExtra("type")
            }
        }
        this.number = ""
        // A logged-in "bind" user who already has a mobile sees it masked instead of the input
        // row. For example, 13812345678 gives head "138" and tail "5678", shown as 138***5678. The
        // field still holds the full number, so Next sends it, and the button is relabelled to
        // change the number.
        if ("bind" == this.type && MyApplication.INSTANCE.isLogin && MyApplication.INSTANCE.userInfo?.mobile != null && MyApplication.INSTANCE.userInfo?.mobile!!.length > 0) {
            this.number = MyApplication.INSTANCE.userInfo?.mobile!!
            if (this.number != null && this.number.length > 0) {
                val head = this.number.substring(0, 3)
                val tail = this.number.substring(this.number.length - 4, this.number.length)
                ll_input_number_input_container.visibility = View.GONE
                tv_input_number_tip.visibility = View.VISIBLE
                tv_input_number_tip.text = "已绑定手机号码:$head***$tail"
                edt_bind_phone_number.setText(number)
            }
            btn_bind_phone_next.text = "更换手机号"
        } else if ("pwd" == this.type && MyApplication.INSTANCE.userInfo != null) {
            this.number = MyApplication.INSTANCE.userInfo!!.mobile
            this.number?.let {
                if (this.number.length > 0) {
                    edt_bind_phone_number.setText(this.number)
                    edt_bind_phone_number.setSelection(this.number.length)
                }
            }
        }
        // Keeps `number` equal to the field text on each edit and updates the button state to
        // match.
        edt_bind_phone_number.addTextChangedListener(object: TextWatcher{
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                number = if (s != null && s.isNotEmpty()) { s.toString() } else { "" }
                enableBtnNext(number)
            }
            override fun afterTextChanged(s: Editable?) {

            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

        })
        // Sets the button for the prefilled number, since the watcher only fires on later edits.
        enableBtnNext(this.number)
        btn_bind_phone_next.setOnClickListener(this)
    }

    private fun enableBtnNext(number: String?) {
        // An empty or null number gives a grey, disabled button. Any text gives a yellow, enabled
        // one.
        val btnBg = if (number.isNullOrEmpty()) { resources.getDrawable(R.drawable.btn_circle_corners_gray) } else { resources.getDrawable(R.drawable.btn_circle_corners_yellow) }
        btn_bind_phone_next.background = btnBg
        btn_bind_phone_next.isEnabled = !number.isNullOrEmpty()
    }
    override fun getBarStyleNum()= BAR_ORANGE
    override fun getLayoutId() = R.layout.activity_bind_phone
}
