/*
 * Drives the login screen, which offers three ways in: a username and password form, WeChat
 * authorization through WxApiManager, and QQ login through the Tencent SDK. Each way ends in a
 * HttpCall.service request whose credentials first pass through DesUtil.encrypt. A UserInfo reply
 * then goes to onUserLogin, which stores it, signals the home navigation header over RxBus and
 * restarts MainActivity in a fresh task. QQ login reports back through onActivityResult, which
 * forwards to loginListener. That listener reads mTencent, so the QQ button must already have
 * created the instance.
 */
package com.garlatro.novel.membership.commonui

import android.content.Intent
import android.text.InputType
import android.util.Log
import android.view.View

import com.gt.doubledisplay.http.rxjava.observable.NetTransformer
import com.garlatro.novel.BaseActivity
import com.garlatro.novel.MainActivity
import com.garlatro.novel.MyApplication
import com.garlatro.novel.R
import com.garlatro.novel.app.AppConstants
import com.garlatro.novel.bean.UserInfo
import com.garlatro.novel.bean.event.UpdateHomeNavHead
import com.garlatro.novel.bean.pay.WxAccessTokenBean
import com.garlatro.novel.membership.InputPhoneNumberActivity
import com.garlatro.novel.net.HttpCall
import com.garlatro.novel.rx.HttpObserver
import com.garlatro.novel.rx.RxBus
import com.garlatro.novel.rx.transformer.ProgressTransformer
import com.garlatro.novel.utils.DesUtil
import com.garlatro.novel.utils.Preference
import com.garlatro.novel.utils.ToastUtil
import com.garlatro.novel.wxapi.WxApiManager
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

import kotlinx.android.synthetic.main.activity_login.*

import org.json.JSONObject

class LoginActivity : BaseActivity(), View.OnClickListener, WxApiManager.WechatLisetener {

    /**
     * Created only when the QQ button is tapped; loginListener and initOpenidAndToken read it, so
     * they depend on that tap having happened first.
     */
    private lateinit var mTencent: Tencent
    // 监听返回
    open inner class BaseUiListener : IUiListener {

        /**
         * A null response is dropped without calling doComplete; any other response is cast to
         * JSONObject before being handed to subclasses.
         */
        override fun onComplete(response: Any?) {
            if (response == null) {
                return
            }
            doComplete(response as JSONObject)

        }

        /**
         * Does nothing here; loginListener overrides it to carry on with the QQ login.
         */
        protected open fun doComplete(values: JSONObject) {

        }

        /**
         * Cancel and error callbacks are empty, so a cancelled or failed QQ authorization leaves
         * the screen as it is, with no message.
         */
        override fun onCancel() {

        }

        override fun onError(uiError: UiError) {

        }

    }

    /**
     * Called by WxApiManager after WeChat authorization; the openid is saved to preferences before
     * the server request, so it stays stored even if the login call fails.
     */
    override fun onWechatAuthSuccessed(wxBean: WxAccessTokenBean) {
        Log.d("wx回调接口", "openid:" + wxBean.openid)
        Preference(AppConstants.KEY_USER_OPENID,"").value=wxBean.openid
        // bindToLifecycle ties the request to this activity's lifecycle, and the reply goes to
        // onUserLogin exactly as in the other login routes.
        HttpCall.service.wechatLogin(DesUtil.encrypt(wxBean.openid), DesUtil.encrypt(wxBean.access_token))
                .compose(NetTransformer.transformer())
                .compose(this.bindToLifecycle())
                .compose(ProgressTransformer(this@LoginActivity))
                .subscribe(object : HttpObserver<UserInfo>() {
                    override fun success(result: UserInfo) {
                        Log.d("wx回调接口", "openid:" + wxBean.openid)
                        onUserLogin(result)
                        }
                    })

    }

    /**
     * Only shows the message; no login state is changed.
     */
    override fun onWechatAuthFailed(msg: String) {
        ToastUtil.instance.showNewShort(msg)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }



    /**
     * Handles the QQ SDK result: copies the returned token and openid into mTencent, saves the
     * openid, then logs in to the server with both values.
     */
    var loginListener: IUiListener = object : BaseUiListener() {
        override fun doComplete(values: JSONObject) {
            initOpenidAndToken(values)
            // Read after initOpenidAndToken, so if parsing failed this is whatever openid the
            // instance already held.
            Preference(AppConstants.KEY_USER_OPENID, "").value = mTencent.openId

            HttpCall.service.qqLogin(DesUtil.encrypt(mTencent.getOpenId()), DesUtil.encrypt(mTencent.getAccessToken()))
                    .compose(NetTransformer.transformer())
                    .compose(this@LoginActivity.bindToLifecycle())
                    .compose(ProgressTransformer(this@LoginActivity))
                    .subscribe(object : HttpObserver<UserInfo>() {
                        override fun success(result: UserInfo) {
                            onUserLogin(result)
                        }
                    })
        }
    }

    private val TAG = "LoginActivity"

    /**
     * 解析返回数据
     * @param jsonObject
     */
    fun initOpenidAndToken(jsonObject: JSONObject) {
        // getString throws when a key is missing, and the catch swallows it, leaving mTencent
        // unchanged. Values are applied only when all three are non-empty; for example, an empty
        // expires_in skips setting both the token and the openid.
        try {
            val token = jsonObject.getString("access_token")
            val expires = jsonObject.getString("expires_in")
            val openId = jsonObject.getString("openid")
            if (token != "" && expires != ""
                    && openId != "") {
                mTencent.setAccessToken(token, expires)
                mTencent.openId = openId
            }
        } catch (e: Exception) {
        }
    }

    override fun onClick(v: View?) {
        val id = v?.id
        when (id) {
            R.id.imgbtn_login_wechat_login -> {
                WxApiManager.instance(this).askWechatAuthToLogin(this)
            }

            R.id.btn_login_login -> {
                // The fields are checked in order, so an empty username shows its toast and the
                // password is never examined.
                if (edt_login_username.text.toString().length == 0) {
                    ToastUtil.getInstance().showToast("请输入用户名!")
                    return
                }

                if (edt_login_password.text.toString().isEmpty()) {
                    ToastUtil.getInstance().showToast("请输入密码!")
                    return
                }

                HttpCall.service.login(DesUtil.encrypt(edt_login_username.text.toString()), DesUtil.encrypt(edt_login_password.text.toString()))
                        .compose(NetTransformer.transformer())
                        .compose(ProgressTransformer(this@LoginActivity))
                        .compose(this@LoginActivity.bindToLifecycle())
                        .subscribe(object : HttpObserver<UserInfo>() {
                            override fun success(result: UserInfo) {
                                // The username field is read again when the reply arrives, and
                                // that text is stored as the mobile number.
                                Preference(AppConstants.KEY_USER_MOBILE,"").value=edt_login_username.getText().toString();
                                onUserLogin(result)
                                // Only this route calls finish() itself; the other routes rely on
                                // the task-clearing intent in onUserLogin.
                                finish()
                            }
                        })

            }

            R.id.imgv_login_close -> {
                finish()
            }

            R.id.tv_login_forget_password -> {
                InputPhoneNumberActivity.goToInputNumberActivity(this, "找回密码", "pwd")
            }

            R.id.tv_login_register -> {
                val intent = Intent(this, RegisterActivity::class.java)
                startActivity(intent)
            }

            R.id.imgBtn_login_pwd_eye -> {
                // Switches between the two password input types; any other current type matches
                // neither branch, and nothing changes.
                when (edt_login_password.inputType) {
                    InputType.TYPE_TEXT_VARIATION_PASSWORD -> {
                        edt_login_password.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                        imgBtn_login_pwd_eye.background = resources.getDrawable(R.mipmap.icon_eye_close)
                    }
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD -> {
                        edt_login_password.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD
                        imgBtn_login_pwd_eye.background = resources.getDrawable(R.mipmap.icon_eye_open)
                    }
                }
                // Moves the cursor after the last character once the input type has changed.
                edt_login_password.setSelection(edt_login_password.getText().toString().length);

            }

            R.id.imgbtn_login_qq_login -> {
                // A new Tencent instance is made on every tap and replaces any earlier one.
                mTencent = Tencent.createInstance(AppConstants.QQ_APP_ID, applicationContext)
                mTencent.login(this, "all", loginListener)
            }
        }
    }

    override fun initCreate() {
        Log.d("a", "登录失败")

        tv_login_register.setOnClickListener(this)
        btn_login_login.setOnClickListener(this)
        imgbtn_login_wechat_login.setOnClickListener(this)
        imgbtn_login_qq_login.setOnClickListener(this)
        tv_login_forget_password.setOnClickListener(this)
        imgv_login_close.setOnClickListener(this)
        imgBtn_login_pwd_eye.setOnClickListener(this)

    }

    /**
     * Shared end point of all three routes: saves the user, posts UpdateHomeNavHead, and starts
     * MainActivity from the application context. NEW_TASK is required when starting from a
     * non-activity context, and CLEAR_TASK removes the existing activities, this one included,
     * from the task.
     */
    fun onUserLogin(result: UserInfo) {
        MyApplication.INSTANCE.saveUserInfo(result);
        RxBus.send(UpdateHomeNavHead())
        val mainIntent = Intent(MyApplication.INSTANCE, MainActivity::class.java)
        mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_TASK
        MyApplication.INSTANCE.startActivity(mainIntent)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(TAG, "-->onActivityResult $requestCode resultCode=$resultCode")
        // QQ login request codes
        if (requestCode == 11101 || requestCode == 10102) {
            // Hands the SDK result to loginListener, which reaches doComplete when a response
            // arrives.
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
