/*
 * Shows and edits the signed-in account: avatar, nickname, password, phone binding and logout.
 * initCreate fills the avatar and nickname from MyApplication.INSTANCE.userInfo and routes each
 * clickable view to onClick, which opens another screen, a dialog or the logout confirmation. An
 * avatar file picked through TakePhotoDialog's listener goes to uploadAvatar, whose server reply
 * replaces the stored user info and refreshes the image. NickNameEditActivity answers through
 * onActivityResult, which also forwards every result to the photo dialog. Logout and avatar
 * changes both broadcast UpdateHomeNavHead over RxBus.
 */
package com.garlatro.novel.membership

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.View
import android.view.View.OnClickListener
import android.view.Window
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.gt.doubledisplay.http.rxjava.observable.NetTransformer
import com.garlatro.novel.BaseActivity
import com.garlatro.novel.MyApplication
import com.garlatro.novel.R
import com.garlatro.novel.bean.UserInfo
import com.garlatro.novel.bean.event.UpdateHomeNavHead
import com.garlatro.novel.dialog.TakePhotoDialog
import com.garlatro.novel.dialog.xiaohuDialog
import com.garlatro.novel.exception.ApiException
import com.garlatro.novel.net.HttpCall
import com.garlatro.novel.rx.HttpObserver
import com.garlatro.novel.rx.RxBus
import com.garlatro.novel.rx.transformer.ProgressTransformer
import com.garlatro.novel.utils.AppUtil
import com.garlatro.novel.utils.LogUtil
import com.garlatro.novel.utils.ToastUtil

import de.hdodenhof.circleimageview.CircleImageView

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import java.io.File

/**
 * 账号中心
 */
class AccountCentreActivity : BaseActivity(), OnClickListener {
    /**
     * Created on the first avatar tap and reused afterwards; kept as a field so onActivityResult
     * can hand results to it, and null until that first tap.
     */
    var mTakePhotoDialog: TakePhotoDialog? = null
    /**
     * Log tag used when the logout request fails with an ApiException.
     */
    val TAG = "AccountCentreActivity"
    /**
     * Request code for NickNameEditActivity; onActivityResult reads the nickname extra only when
     * the code is this value and the result is RESULT_OK.
     */
    private val REQUEST_ID_MODIFY_NICK_RESULT = 104
    override fun getLayoutId(): Int {
        return R.layout.activity_account_edit
    }

    override fun initCreate() {
        // Avatar and nickname are filled only when a user is stored; otherwise the views keep what
        // the layout sets.
        if (MyApplication.INSTANCE.userInfo != null) {
            // Glide loads the headimg URL asynchronously and hands the decoded bitmap to this
            // target, which only then puts it on the circular avatar view.
            Glide.with(this).asBitmap().load(MyApplication.INSTANCE.userInfo!!.headimg)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        findViewById<CircleImageView>(R.id.imgv_account_edit_avatar)
                            .setImageBitmap(resource)
                    }
                })
            findViewById<TextView>(R.id.tv_account_edit_nickname).setText(
                MyApplication.INSTANCE.userInfo!!.nickname
            )
        }
        // All clickable views share this activity as their listener, and onClick tells them apart
        // by view id.
        findViewById<View>(R.id.rl_account_edit_avatar).setOnClickListener(this)
        findViewById<View>(R.id.rl_account_edit_nickname).setOnClickListener(this)
        findViewById<View>(R.id.rl_account_edit_password).setOnClickListener(this)
        findViewById<View>(R.id.btn_setting_login_out).setOnClickListener(this)
        findViewById<View>(R.id.rl_account_bind_phone).setOnClickListener(this)
        findViewById<View>(R.id.xiaohu).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_account_edit_version).setText(
            "V" + AppUtil.getVersionName(
                this
            )
        )
        // With no stored user the logout button is greyed and disabled, so the confirm handler's
        // own null check is not the only guard.
        if (MyApplication.INSTANCE.userInfo == null) {
            findViewById<View>(R.id.btn_setting_login_out).background =
                resources.getDrawable(R.drawable.btn_circle_corners_gray)
            findViewById<View>(R.id.btn_setting_login_out).isEnabled = false
        }
    }

    override fun getBarStyleNum(): Int {
        return BAR_ORANGE
    }

    override fun onClick(v: View?) {
        // v may be null, making id null; then no branch matches and the tap does nothing.
        val id = v?.id
        if (id == R.id.xiaohu) {
            xiaohuDialog(this@AccountCentreActivity).show()
        } else if (id == R.id.rl_account_bind_phone) {
            // Opens InputPhoneNumberActivity through its helper with a title and the type "bind";
            // the password row below reaches the same screen by building the Intent itself with
            // type "pwd".
            InputPhoneNumberActivity.goToInputNumberActivity(
                this@AccountCentreActivity,
                "绑定手机",
                "bind"
            )
        } else if (id == R.id.rl_account_edit_avatar) {
            // The listener passes each file the dialog yields straight to uploadAvatar.
            if (mTakePhotoDialog == null) {
                mTakePhotoDialog =
                    TakePhotoDialog(this, object : TakePhotoDialog.TackFileListener {
                        override fun tackFile(file: File) {
                            uploadAvatar(file)
                        }
                    })
            }

            mTakePhotoDialog?.show()

        } else if (id == R.id.rl_account_edit_nickname) {
            val intent = Intent(this@AccountCentreActivity, NickNameEditActivity::class.java)
            // Started for a result so the new nickname can be shown on return without reloading
            // user info.
            startActivityForResult(
                intent,
                REQUEST_ID_MODIFY_NICK_RESULT
            )
        } else if (id == R.id.rl_account_edit_password) {
            val intent = Intent(this@AccountCentreActivity, InputPhoneNumberActivity::class.java)
            intent.putExtra("title", "修改密码")
            intent.putExtra("type", "pwd")
            startActivity(intent)
        } else if (id == R.id.btn_setting_login_out) {
            //退出登录
            val logoutView = layoutInflater.inflate(R.layout.layout_login_out, null)
            val dialog = Dialog(this@AccountCentreActivity, R.style.cornerDialogStyle)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(logoutView)
            // Touching outside cannot close the dialog, so it closes only through the cancel or
            // confirm text.
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
            logoutView.findViewById<TextView>(R.id.tv_logout_cancel)
                .setOnClickListener(object : OnClickListener {
                    override fun onClick(v: View?) {
                        dialog.dismiss()
                    }
                })


            logoutView.findViewById<TextView>(R.id.tv_logout_ok)
                .setOnClickListener(object : OnClickListener {
                    override fun onClick(v: View?) {
                        // The dialog is dismissed first; if no user is stored the tap ends there
                        // and no request is sent.
                        dialog.dismiss()
                        if (MyApplication.INSTANCE.userInfo != null) {
                            HttpCall.service
                                .loginOut(MyApplication.INSTANCE.userInfo!!.token)
                                .compose(NetTransformer.transformer())
                                .compose(ProgressTransformer(this@AccountCentreActivity))
                                .subscribe(object : HttpObserver<String>() {
                                    // The response body is ignored; local cleanup happens in
                                    // onComplete.
                                    override fun success(result: String) {}
                                    override fun onError(e: Throwable) {
                                        super.onError(e)
                                        // An error that is not an ApiException makes the cast
                                        // throw, which is caught and printed, leaving apiException
                                        // null so nothing further runs.
                                        var apiException: ApiException? = null
                                        try {
                                            apiException = e as ApiException
                                        } catch (ce: Exception) {
                                            ce.printStackTrace()
                                        }
                                        apiException?.let { e ->
                                            LogUtil.i(
                                                TAG,
                                                "apiException,cause:" + e.code + ",message:" + e.msg
                                            )
                                            // Codes 101 and 102 get the same local logout as
                                            // onComplete: the stored user is deleted,
                                            // UpdateHomeNavHead is sent and the activity finishes;
                                            // any other code leaves the user stored and the screen
                                            // open.
                                            when (e.code) {
                                                101, 102 -> {
                                                    MyApplication.INSTANCE.deleteUserInfo()
                                                    RxBus.send(UpdateHomeNavHead())
                                                    this@AccountCentreActivity.finish()
                                                }
                                            }
                                        }
                                    }

                                    // Runs after a successful response: deletes the stored user,
                                    // broadcasts UpdateHomeNavHead, then closes the screen.
                                    override fun onComplete() {
                                        MyApplication.INSTANCE.deleteUserInfo()
                                        RxBus.send(UpdateHomeNavHead())
                                        finish()
                                    }

                                })
                        }
                    }
                })

        }
    }

    /**
     * Sends the picked image as a multipart form field named headimg, keeping the file's own name,
     * and composes bindToLifecycle so the subscription is tied to this activity's lifecycle.
     */
    private fun uploadAvatar(file: File) {
        val requestFile: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        val body = MultipartBody.Part.createFormData("headimg", file.name, requestFile)
        HttpCall.service.editUserInfoMultipart("", body).compose(NetTransformer.transformer())
            .compose(bindToLifecycle<UserInfo>())
            .subscribe(object : HttpObserver<UserInfo>() {
                override fun success(result: UserInfo) {
                    // The returned UserInfo is saved first, because the avatar URL loaded next is
                    // read back from MyApplication.INSTANCE.userInfo.
                    MyApplication.INSTANCE.saveUserInfo(result)
                    Glide.with(this@AccountCentreActivity).asBitmap().load(
                        MyApplication.INSTANCE.userInfo!!.headimg
                    ).into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            // The view is cleared before the new bitmap is set on it.
                            findViewById<CircleImageView>(R.id.imgv_account_edit_avatar)
                                .setImageBitmap(null)
                            findViewById<CircleImageView>(R.id.imgv_account_edit_avatar)
                                .setImageBitmap(resource)
                        }
                    })
                    ToastUtil.getInstance().showNewShort("更新头像成功!")
                    // Sent only after the stored user has been replaced with the server's copy.
                    RxBus.send(UpdateHomeNavHead())
                }

            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a RESULT_OK reply to the nickname request is read; an empty or missing nickName
        // extra leaves the current text in place.
        if (requestCode == REQUEST_ID_MODIFY_NICK_RESULT && RESULT_OK == resultCode) {
            try {
                if (data != null) {
                    val nickName = data.getStringExtra("nickName")
                    if (!TextUtils.isEmpty(nickName)) {
                        findViewById<TextView>(R.id.tv_account_edit_nickname).setText(nickName)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Every result, the nickname one included, is also passed to the photo dialog once it
        // exists, before the superclass handles it.
        mTakePhotoDialog?.setResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }


}
