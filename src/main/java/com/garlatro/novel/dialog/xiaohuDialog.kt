/*
 * Shows the account-closure dialog used from AccountCentreActivity, at 80% of screen width and 30%
 * of its height. Unlike the first-launch dialogs it leaves cancelation enabled, so back or an
 * outside tap closes it just as the goin button does. The goout button works in two taps. The
 * first rewrites the prompt and button text. The second sends the encrypted mobile and openid to
 * closeaccount; on success it clears local user data, posts UpdateHomeNavHead on RxBus, and closes
 * both the dialog and the activity.
 */
package com.garlatro.novel.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.Checkable
import android.widget.TextView

import com.gt.doubledisplay.http.rxjava.observable.NetTransformer
import com.garlatro.novel.MyApplication
import com.garlatro.novel.R
import com.garlatro.novel.app.AppConstants
import com.garlatro.novel.bean.event.UpdateHomeNavHead
import com.garlatro.novel.membership.AccountCentreActivity
import com.garlatro.novel.net.HttpCall
import com.garlatro.novel.rx.HttpObserver
import com.garlatro.novel.rx.RxBus
import com.garlatro.novel.rx.transformer.ProgressTransformer
import com.garlatro.novel.utils.DesUtil
import com.garlatro.novel.utils.Preference
import com.garlatro.novel.utils.getLastClickTime
import com.garlatro.novel.utils.setLastClickTime

class xiaohuDialog(var mcontext: Context) :Dialog(mcontext)  {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutInflater.from(mcontext).inflate(R.layout.xiaohu_dialog, null))

        window!!.attributes.width = (mcontext.resources.displayMetrics.widthPixels * 0.8).toInt()
        window!!.attributes.height = (mcontext.resources.displayMetrics.heightPixels * 0.3).toInt()
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        findViewById<Button>(R.id.goin).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                this@xiaohuDialog.dismiss()
            }
        })

        findViewById<TextView>(R.id.goout).apply {
            setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View) {
                    val curClickTime = System.currentTimeMillis()
                    // Taps within 1000 ms of the last one recorded on this view are ignored unless
                    // the view is Checkable. With a last tap at 5000 ms, a tap at 5600 ms does
                    // nothing and one at 6200 ms goes through.
                    if (curClickTime - v.getLastClickTime() > 1000 || v is Checkable) {
                        v.setLastClickTime(curClickTime)

                        // The first tap only asks for confirmation; the second one closes the account
                        if ("我确认销户" == this@xiaohuDialog.findViewById<TextView>(R.id.goout).text) {
                            this@xiaohuDialog.findViewById<TextView>(R.id.tishi).text="你确定想好了吗？"
                            this@xiaohuDialog.findViewById<TextView>(R.id.tishi).textSize=24f
                            // Changing the button text is what sends the next accepted tap into
                            // the else branch, and this instance keeps that state for as long as
                            // it lives.
                            this@xiaohuDialog.findViewById<TextView>(R.id.goout).text="我想好了，确认销户"
                        } else {
                            // Both values fall back to an empty string when nothing is stored, and
                            // closeaccount takes the mobile first and the openid second.
                            val userid = Preference(AppConstants.KEY_USER_OPENID, "")
                                .getValue(null, null)
                            val mobile = Preference(AppConstants.KEY_USER_MOBILE, "")
                                .getValue(null, null)

                            HttpCall.service
                                .closeaccount(DesUtil.encrypt(mobile),DesUtil.encrypt(userid))
                                .compose(NetTransformer.transformerOriginal())
                                .compose(ProgressTransformer(mcontext as AccountCentreActivity))
                                .subscribe(object :HttpObserver<String>(){
                                    override fun success(result: String) {
                                        MyApplication.INSTANCE.deleteUserInfo()
                                        RxBus.send(UpdateHomeNavHead())
                                        this@xiaohuDialog.dismiss()
                                        (mcontext as AccountCentreActivity).finish()
                                    }
                                })

                        }

                    }

                }
            })

        }

    }

}
