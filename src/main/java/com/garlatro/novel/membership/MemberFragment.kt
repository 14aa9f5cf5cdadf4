/*
 * Drives the member screen, switching between a logged-in layout (avatar, nickname, coin balance,
 * VIP expiry) and a login prompt based on MyApplication.INSTANCE.isLogin. User data is fetched
 * from HttpCall.service, saved in MyApplication.INSTANCE and then drawn by setUserInfo, which
 * reads only that shared copy. The lifecycle sets the order: onCreate arms firstTime, onStart
 * wires the click listeners and loads the share link, onResume runs init, and onHiddenChanged
 * refetches whenever the fragment is shown again. Item clicks either open activities or show copy
 * dialogs that put text on the clipboard and then confirm with a second dialog.
 */
package com.garlatro.novel.membership

import android.content.ClipData
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.gt.doubledisplay.http.rxjava.observable.NetTransformer
import com.garlatro.novel.MyApplication
import com.garlatro.novel.R
import com.garlatro.novel.app.AppConstants
import com.garlatro.novel.bean.UserInfo
import com.garlatro.novel.bean.member.ShareUrlBean
import com.garlatro.novel.membership.commonui.LoginActivity
import com.garlatro.novel.membership.commonui.SettingActivity
import com.garlatro.novel.net.HttpCall
import com.garlatro.novel.rx.HttpObserver
import com.garlatro.novel.utils.ToastUtil
import com.garlatro.novel.widgets.BottomDialog
import com.garlatro.novel.widgets.CommonButtonsDialog
import com.garlatro.novel.widgets.CustomItemBar
import com.garlatro.novel.xieyiActivity
import com.tencent.mm.opensdk.openapi.IWXAPI

import kotlinx.android.synthetic.main.fragment_member.*
import kotlinx.android.synthetic.main.layout_top_bottom_view.view.*

class MemberFragment : Fragment(),CustomItemBar.ItemClickListener,View.OnClickListener{

    var listener: MyListener? = null
    val TAG:String = "MemberFragment"
    var firstTime = true
    var shareUrl = ""
    private var api: IWXAPI? = null


    // Dispatches by comparing the clicked view's id with each synthetic bar's id. Any bar not
    // matched here falls through to a toast that shows the raw id.
    override fun onItemClick(v: View, leftData: String, rightData: String) {

        if (v.id == tv_member_system_setting3.id) {
            gotoAccountAct()
        } else if (v.id == tv_member_setting.id) {
            activity!!.startActivity(Intent(activity, SettingActivity::class.java))
        } else if (v.id == tv_member_earn_coin.id) {
            // The invite dialog shows and copies the current text of tv_bar_content_text. That
            // text is the share URL only after requestShareLink has succeeded; before that,
            // whatever the layout holds is used.
            val topBottomView: View = LayoutInflater.from(activity).inflate(R.layout.layout_top_bottom_view, null)
            topBottomView.tv_top_text.text = "复制连接，分享到微信，QQ，好友群等，只要通过你的连接注册下载了APP，即可赚书币。"
            topBottomView.tv_bottom_text.text = tv_bar_content_text.text.toString()
            copyDialog("邀请好友下载APP赚书币", topBottomView, "复制内容", tv_bar_content_text.text.toString(),tv_bar_content_text.text.toString())
        } else if (v.id == tv_member_contact_service.id) {//联系客服
            // Two listeners are passed: the first copies AppConstants.WX_Lianxi and the second
            // AppConstants.QQ_Lianxi, each passed as a plain string. copyDialog therefore shows it
            // as message text.
            BottomDialog().showPurchaseView(activity!!,"0",object : BottomDialog.ItemClickListener {
                override fun onclick(view: View) {
                    copyDialog("客服微信号", AppConstants.WX_Lianxi, "复制内容", AppConstants.WX_Lianxi, AppConstants.WX_Lianxi)
                }
            }, object : BottomDialog.ItemClickListener {
                override fun onclick(view: View) {
                    copyDialog("客服QQ号", AppConstants.QQ_Lianxi, "复制内容", AppConstants.QQ_Lianxi, AppConstants.QQ_Lianxi)
                }
            })
        } else {
            ToastUtil.getInstance().showToast("other item click! id:" + v.id)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Resetting here means each new fragment instance makes exactly one user-info request in
        // init. Later resumes of the same instance reuse the cached data.
        firstTime = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_member, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Listeners are attached in onStart because the synthetic view properties need the
        // inflated view; each start simply replaces the previous listener.
        rl_member_user_message_container.setOnClickListener(this@MemberFragment)
        tv_member_setting.itemClickListener = this@MemberFragment
        tv_member_system_setting3.itemClickListener = this@MemberFragment
        tv_member_earn_coin.itemClickListener = this@MemberFragment
        tv_member_contact_service.itemClickListener = this@MemberFragment
        yonghuxieyi.setOnClickListener(this@MemberFragment)

        //获取分享链接,条件是已登录
        if (isLogin)
            // Only attempted while logged in. Because onStart runs again when the host returns to
            // the foreground, a login finished in another activity is picked up on the next start.
            requestShareLink()
    }

    override fun onResume() {
        super.onResume()
        init()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (isLogin && !hidden) {
            // Refreshes the server copy each time the fragment becomes visible while logged in.
            // Unlike init, it leaves isLogin unchanged.
            updateAndSaveUserInfo()
        }
    }

    private fun updateAndSaveUserInfo() {
        HttpCall.service.requestUserInfo().compose(NetTransformer.transformer<UserInfo>())
                .subscribe(object : HttpObserver<UserInfo>() {
                    override fun success(result: UserInfo) {
                        MyApplication.INSTANCE.saveUserInfo(result)
                        setUserInfo()
                    }
                })
    }

    private fun setUserInfo() {
        // Visibility of the three containers is decided by the login flag alone. Text and avatar
        // are filled only when a cached UserInfo also exists, so a logged-in state with null
        // userInfo shows the containers with their layout defaults.
        if (isLogin) {
            rl_member_user_message_container.visibility = View.VISIBLE
            ll_member_login_container.visibility = View.GONE
            ll_member_money_container.visibility = View.VISIBLE

            if (MyApplication.INSTANCE.userInfo != null) {
                setTvMemberMoney(MyApplication.INSTANCE.userInfo!!.money)
                setNickName(MyApplication.INSTANCE.userInfo!!.nickname, MyApplication.INSTANCE.userInfo!!.id, MyApplication.INSTANCE.userInfo!!.role)
                val title = if (MyApplication.INSTANCE.userInfo != null) MyApplication.INSTANCE.userInfo!!.title else ""
                setTvMemberVipDay(if (MyApplication.INSTANCE.userInfo != null) MyApplication.INSTANCE.userInfo!!.viptime else "", title)
                // Loading with the application context keeps the request independent of the
                // fragment's lifecycle. The default icon covers the loading, failed and null-URL
                // cases.
                Glide.with(activity!!.applicationContext)
                        .load(MyApplication.INSTANCE.userInfo!!.headimg)
                        .error(R.mipmap.icon_account_default)
                        .fallback(R.mipmap.icon_account_default)
                        .placeholder(R.mipmap.icon_account_default)
                        .into(imgv_member_avatar)

            }

        } else {
            rl_member_user_message_container.visibility = View.GONE
            ll_member_money_container.visibility = View.GONE
            ll_member_login_container.visibility = View.VISIBLE
        }

        if (MyApplication.INSTANCE.userInfo != null)
            setVIPText(MyApplication.INSTANCE.userInfo!!.name, "\n开通后免费畅读千部VIP漫画")
    }


    private fun init() {
        //首次显示时请求用户信息并更新登录状态
        if (firstTime) {
            // Cleared before the request is sent, so a failed request is not retried on later
            // resumes; those resumes only call setUserInfo with whatever is cached.
            firstTime = false
            HttpCall.service.requestUserInfo().compose(NetTransformer.transformer<UserInfo>())
                    .subscribe(object : HttpObserver<UserInfo>() {
                        override fun success(result: UserInfo) {
                            MyApplication.INSTANCE.saveUserInfo(result)
                            // The login state is derived from the response itself: a null or empty
                            // id counts as logged out. For example, id "" makes isLogin false, and
                            // setUserInfo then shows the login container.
                            MyApplication.INSTANCE.isLogin = !result.id.isNullOrEmpty()
                            setUserInfo()
                        }
                    })
        } else {
            setUserInfo()
        }

        btn_member_login.setOnClickListener(this)
        btn_member_sign_id.setOnClickListener(this)
        ll_member_system_setting.setOnClickListener(this)

    }


    // Builds a string with the bottom text sized at 15dp, starting at the end of the top text.
    // Null or empty parts become "", so with topTxt null the span covers the whole of bottomTxt.
    private fun setVIPText(topTxt: String?, bottomTxt: String?) {
        var topTxt = topTxt
        var bottomTxt = bottomTxt
        topTxt = if (topTxt.isNullOrEmpty()) "" else topTxt
        bottomTxt = if (bottomTxt.isNullOrEmpty()) "" else bottomTxt
        val ss = SpannableString(topTxt + bottomTxt)
        val ass = AbsoluteSizeSpan(15, true)
        ss.setSpan(ass, topTxt.length, ss.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)


    }

    private fun requestShareLink() {

        // On success, the URL is stored both in the bar's text, which the invite dialog reads, and
        // in shareUrl. An empty or null URL leaves both untouched.
        HttpCall.service.requestShareURL().compose(NetTransformer.transformer<ShareUrlBean>())
                .subscribe(object : HttpObserver<ShareUrlBean>() {
                    override fun success(result: ShareUrlBean) {
                        val shareurl = result.shareurl
                        if (!shareurl.isNullOrEmpty()) {
                            tv_bar_content_text.text = shareurl
                            shareUrl = shareurl
                        }
                    }
                })
    }


    /** 当前是否为登陆状态
     * */
    private val isLogin: Boolean
        get() = MyApplication.INSTANCE.isLogin


    private fun setTvMemberMoney(money: String?) {
        //[剩余书币]
        var money = money
        // Null or empty money shows as "0". The 20dp span covers only the amount: "125" gives the
        // span range 0..3, and the text after the newline keeps the default size.
        money = if (money.isNullOrEmpty()) "0" else money
        val s = "$money\n剩下数量"
        val ss = SpannableString(s)
        val ass = AbsoluteSizeSpan(20, true)
        ss.setSpan(ass, 0, money.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        tv_member_money!!.text = ss
    }

    /** VIP到期时间
     * */
    private fun setTvMemberVipDay(vip: String, viptxt: String) {
        //[VIP到期时间]
        val s = "$vip\n$viptxt"
        val ss = SpannableString(s)
        val ass = AbsoluteSizeSpan(20, true)
        // The span length follows vip.length, so an empty vip string (as passed when userInfo is
        // null) gives a zero-length span and nothing is enlarged.
        ss.setSpan(ass, 0, vip.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        tv_member_vipDay!!.text = ss
    }


    override fun onClick(v: View?) {
        // A null view gives a null id, which equals no view id, so nothing happens.
        val id = v?.id
        if (id == ll_member_system_setting.id) {//个人信息
            gotoAccountAct()
        } else if (id == rl_member_user_message_container.id) {
            activity?.startActivity(Intent(activity, AccountCentreActivity::class.java))
        } else if (id == btn_member_login.id) {//前往登录页面
            activity?.startActivity(Intent(activity, LoginActivity::class.java))
        } else if (id == btn_member_sign_id.id) {//签到
            // Signing in needs a logged-in user; otherwise the user is sent to the login screen.
            // Only success is handled here, with a toast.
            if (MyApplication.INSTANCE.isLogin) {
                HttpCall.service.memberSignIn().compose(NetTransformer.transformer<String>())
                        .subscribe(object : HttpObserver<String>() {
                            override fun success(result: String) {
                                ToastUtil.getInstance().showToast("签到成功!")
                            }
                        })
            } else {
                activity!!.startActivity(Intent(activity, LoginActivity::class.java))

            }
        } else if (id == yonghuxieyi.id) {
            // The title is passed as an intent extra under the key "title" for xieyiActivity to
            // read.
            var intent = Intent(activity,xieyiActivity::class.java)
            intent.putExtra("title","协议")
            activity!!.startActivity(intent)
        }
    }


    private fun setNickName(nickName: String?, userId: String?, role: String?) {

        var role = role
        var userId = userId
        // Missing values are replaced with "---". For example, role null and userId "42" produce
        // "---(用户ID:42)".
        if (role.isNullOrEmpty()) {
            role = "---"
        }
        if (userId.isNullOrEmpty()) {
            userId = "---"
        }

        tv_member_role.text = "$role(用户ID:$userId)"
        var nickName = nickName
        // The nickname uses the same "---" placeholder for null or empty input.
        nickName = if (nickName.isNullOrEmpty()) "---" else nickName

        tv_member_avatarInfo!!.text = nickName

    }


    // Shared by the settings bar and the personal-info row: logged-in users go to the account
    // centre, others to login.
    private fun gotoAccountAct() {
        if (isLogin) {
            activity?.startActivity(Intent(activity, AccountCentreActivity::class.java))
        } else {
            activity!!.startActivity(Intent(activity, LoginActivity::class.java))

        }
    }

    // copyLabel and copyMessage set the clipboard entry, while contentMsg decides what the dialog
    // shows. After copying, the dialog dismisses itself and then opens the confirmation dialog.
    private fun copyDialog(title: String, contentMsg: Any, rightBtnTxt: String, copyLabel: String, copyMessage: String) {
        val dialog = CommonButtonsDialog.Builder(activity!!)
            .setTitle(title)
            .setWidth(0.77f)
            .setPositiveButton(rightBtnTxt, DialogInterface.OnClickListener { di, i ->
                val cmb = ContextCompat.getSystemService(context!!, ClipboardManager::class.java)
                val mClipData = ClipData.newPlainText(copyLabel, copyMessage)
                cmb!!.setPrimaryClip(mClipData)
                di!!.dismiss()
                copySuccessDialog("友情提示","已经复制到剪切板,建议漫友们保存,方便与官方联系,可用于反馈问题,咨询代理细节,获取最新官网地址等!","确定")
            })
            .setPositiveBtnColor(R.color.colorAccent)

        // 按内容的确切类型决定显示文字还是自定义布局
        val contentClass = contentMsg::class
        // The comparison is on the exact runtime class. A String becomes message text and an exact
        // LinearLayout becomes the content view; any other type, including a LinearLayout
        // subclass, matches neither branch and this method sets no content.
        if (contentClass == String::class) {
            dialog.setMessage(contentMsg as String)
        } else if (contentClass == LinearLayout::class) {
            dialog.setContentView(contentMsg as LinearLayout)
        }
        dialog.build().show()
    }

    private fun copySuccessDialog(title: String, contentMsg: String, rightBtnTxt: String) {

        // The message is wrapped in a centred TextView and passed as the content view rather than
        // as message text. The single button only dismisses the dialog.
        val tv = TextView(activity)
        tv.text = contentMsg
        tv.gravity = Gravity.CENTER
        val dialog = CommonButtonsDialog.Builder(activity!!)
            .setTitle(title)
            .setContentView(tv)
            .setWidth(0.77f)
            .setPositiveButton(rightBtnTxt, DialogInterface.OnClickListener { di, i ->
                di!!.dismiss()
            })
            .setTitleGravity(Gravity.CENTER)
            .setPositiveBtnColor(R.color.colorPrimary)
        dialog.build().show()
    }

    // Callback type for the listener property; an implementer receives a code string through
    // share.
    interface MyListener{
        fun share(code:String)
    }




}
