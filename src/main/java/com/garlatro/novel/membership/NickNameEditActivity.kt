/*
 * Lets the user edit their nickname and save it through the bar button labelled "保存". A non-empty
 * name is sent to the server. On success, the returned UserInfo is stored in MyApplication, and
 * the server's nickname is handed back to the caller as the "nickName" result before the screen
 * closes. An empty field only shows a toast. The clear button empties the field.
 */
package com.garlatro.novel.membership

import android.app.Activity
import android.content.Intent
import android.view.View

import com.gt.doubledisplay.http.rxjava.observable.NetTransformer
import com.garlatro.novel.BaseActivity
import com.garlatro.novel.MyApplication
import com.garlatro.novel.R
import com.garlatro.novel.bean.UserInfo
import com.garlatro.novel.net.HttpCall
import com.garlatro.novel.rx.HttpObserver
import com.garlatro.novel.utils.DesUtil
import com.garlatro.novel.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_nickname_edit.*

class NickNameEditActivity : BaseActivity(), View.OnClickListener {

    override fun onClick(v: View?) {
        val id = v?.id
        // The clear button is the only view handled here.
        if (id == imgBtn_nickname_edit_clear.id) {
            edt_nickname_edit_name.setText("")
        }
    }

    override fun getBarStyleNum() = BAR_ORANGE


    override fun initCreate() {
        setBarContent(View.OnClickListener {
            // The length is checked without trimming, so a name made only of spaces is still sent.
            if (edt_nickname_edit_name.text.length > 0) {
                // The nickname is DES-encrypted before sending, and no picture is sent with it.
                HttpCall.service.editUserInfo(DesUtil.encrypt(edt_nickname_edit_name.text.toString()), null)
                        .compose(NetTransformer.transformer())
                        .compose(bindToLifecycle())
                        .subscribe(object : HttpObserver<UserInfo>() {
                            override fun success(result: UserInfo) {
                                MyApplication.INSTANCE.saveUserInfo(result)
                                ToastUtil.getInstance().showNewShort("更新昵称成功!")
                                // The caller gets the name the server saved.
                                saveNickName(result.nickname)
                            }

                        })
            } else {
                ToastUtil.getInstance().showToast("请输入名称!")
            }
        }, "保存")
        imgBtn_nickname_edit_clear.setOnClickListener(this)
    }

    // Returns RESULT_OK with the name under "nickName", then closes the screen.
    fun saveNickName(name: String) {
        val intent = Intent()
        intent.putExtra("nickName", name)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun getLayoutId() = R.layout.activity_nickname_edit
}
