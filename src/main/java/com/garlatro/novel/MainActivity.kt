/*
 * Hosts four tab fragments in one container and swaps them through a bottom navigation bar: each
 * tab tap goes through switchFragment, which resets the bar, hides every fragment created so far,
 * then shows the chosen one or adds it the first time. On creation it also fetches splash ad
 * entries, storing each end time in a Preference and saving each image to the external cache on
 * its own thread. The share callback from MemberFragment sets up the IWXAPI and sends a timeline
 * request, and onResp reports the result. onStop and onResume send messages to one main-thread
 * handler that counts time spent in the background and finishes the activity after ten minutes; a
 * double back press within two seconds exits the app.
 */
package com.garlatro.novel

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentTransaction

import com.gt.doubledisplay.http.rxjava.observable.NetTransformer
import com.garlatro.novel.Sanxiang.SanxiangFragment
import com.garlatro.novel.app.AppConstants
import com.garlatro.novel.bean.event.UpdateHomeNavHead
import com.garlatro.novel.bookshelf.BookshelfFragment
import com.garlatro.novel.home.HomeFragment
import com.garlatro.novel.membership.MemberFragment
import com.garlatro.novel.net.HttpCall
import com.garlatro.novel.rx.HttpObserver
import com.garlatro.novel.rx.RxBus
import com.garlatro.novel.shop.ShopFragment
import com.garlatro.novel.utils.BitmapUtil
import com.garlatro.novel.utils.ConvertUtils
import com.garlatro.novel.utils.GlideUtils
import com.garlatro.novel.utils.Preference
import com.garlatro.novel.utils.ToastUtil
import com.garlatro.novel.widgets.gonggaoDialog
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import de.hdodenhof.circleimageview.CircleImageView

import java.io.ByteArrayOutputStream

import kotlin.concurrent.thread

import org.json.JSONArray
import org.json.JSONObject

class MainActivity : BaseActivity(), View.OnClickListener, IWXAPIEventHandler, MemberFragment.MyListener {
    //主界面
    var count = 0
    /**
     * Each tab fragment stays null until its tab is first chosen and is then reused, so
     * hideFragments and switchFragment treat null as "never added".
     */
    var mHomeFragment: HomeFragment? = null
    private var mBookshelfFragment: BookshelfFragment? = null
    private var mShopFragment: ShopFragment? = null
    private var mMemberFragment: MemberFragment? = null
    private var mSanxiangFragment: SanxiangFragment? = null
    /**
     * Both colors are read once from application resources when the activity is constructed;
     * clearNavSelect applies the first and selectNavUi the second.
     */
    var defaultColor = MyApplication.INSTANCE.resources.getColor(R.color.black_gray)
    var selectColor = MyApplication.INSTANCE.resources.getColor(R.color.orange)
    /**
     * Time in ms of the last back press that showed the exit prompt; at 0 the first press always
     * prompts, because now minus 0 exceeds 2000.
     */
    internal var currentTime: Long = 0
    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * Uses the same indices as switchFragment: 0 bookshelf, 1 home, 2 the SanxiangFragment, 3
     * member.
     */
    fun showTabById(i: Int) {
        switchFragment(i)
    }

    @SuppressLint("CheckResult")
    override fun initCreate() {
        // Bound to the lifecycle, so UpdateHomeNavHead events refresh the nav avatar only while
        // this activity is alive.
        RxBus.toObservable(UpdateHomeNavHead::class.java)
                .compose(bindToLifecycle())
                .subscribe { updateMemberState() }

        // The body is parsed by hand: "data" holds a JSON array as a string, and entry i is stored
        // under the key qidongyeadname + i and the file qidongyeadname + i + ".png". Entry 2, for
        // example, writes key suffix 2 and file suffix 2.png. Any parse error ends the loop
        // silently, and entries already handled stay saved.
        HttpCall.service.firstAd().compose(NetTransformer.transformerOriginal()).subscribe(object : HttpObserver<String>() {
            override fun success(result: String) {
                try {
                    val jsonObject = JSONObject(result)
                    val ads = JSONArray(jsonObject.getString("data"))
                    // The cache path is read here, before the download threads start, so every
                    // worker gets the same directory string.
                    val cachePath = externalCacheDir.toString()
                    for (i in 0 until ads.length()) {
                        val item = ads.getJSONObject(i)
                        item.getString("ptype")
                        val url = item.getString("url")
                        val endtime = item.getString("endtime")
                        // A non-numeric endtime throws here; the outer catch swallows it and stops
                        // processing the remaining entries.
                        val etime = java.lang.Long.parseLong(endtime)
                        Preference(AppConstants.qidongyeadname + i, 0L).setValue(null, null, etime)
                        // thread(true) starts one worker per ad at once; a failed download is
                        // ignored, so that entry simply has no image file.
                        thread(true) {
                            try {
                                BitmapUtil.saveImg(url, cachePath + "/" + AppConstants.qidongyeadname + i + ".png")
                            } catch (e: Exception) {
                            }
                        }
                    }
                } catch (e: Exception) {

                }

            }
        })
        findViewById<LinearLayout>(R.id.ll_main_nav_book_rack).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_main_nav_book_room).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_main_nav_book_member).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.sanxiang).setOnClickListener(this)
        // Home (index 1) is the first tab shown; updateMemberState then sizes and fills the member
        // icon for the current login state.
        switchFragment(1)
        updateMemberState()

        //公告弹窗
        val noticeHandler = object : Handler() {
            // Each message posted here must carry a JSONObject in obj, which becomes the content
            // of the notice dialog.
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                gonggaoDialog(this@MainActivity, msg.obj as JSONObject).show()
            }
        }


    }


    /**
     * 根据下标切换 Fragment
     * @param navIndex
     */
    private fun switchFragment(navIndex: Int) {
        // Order matters: the bar is reset before the chosen tab is highlighted, and every fragment
        // is hidden before the chosen one is shown, all in one transaction.
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()
        clearNavSelect()
        selectNavUi(navIndex)
        //先把其他置于底层
        hideFragments(transaction)
        // show returns the transaction itself, so a new fragment is created and added only when
        // its field is still null; otherwise the existing instance is shown. The tags are "book",
        // "home", "sanxiang" and "member".
        when (navIndex) {
            0 -> {
                //书架
                if (mBookshelfFragment == null || transaction.show(mBookshelfFragment!!) == null) {

                    mBookshelfFragment = BookshelfFragment()
                    transaction.add(R.id.fl_container, mBookshelfFragment!!, "book")
                }
            }
            1 -> {
                //首页
                if (mHomeFragment == null || transaction.show(mHomeFragment!!) == null) {

                    mHomeFragment = HomeFragment()
                    transaction.add(R.id.fl_container, mHomeFragment!!, "home")
                }
            }
            2 -> {
                if (mSanxiangFragment == null || transaction.show(mSanxiangFragment!!) == null) {

                    mSanxiangFragment = SanxiangFragment()
                    transaction.add(R.id.fl_container, mSanxiangFragment!!, "sanxiang")
                }
            }
            3 -> {
                //我
                if (mMemberFragment == null || transaction.show(mMemberFragment!!) == null) {

                    mMemberFragment = MemberFragment()
                    transaction.add(R.id.fl_container, mMemberFragment!!, "member")
                }

            }
        }
        // This commit still goes through if the state was already saved, instead of throwing, but
        // the change can be lost if the activity is restored.
        transaction.commitAllowingStateLoss()
    }

    /**
     * Hides the chosen fragment too; its show call later in the same transaction makes it visible
     * again.
     */
    private fun hideFragments(transaction: FragmentTransaction) {
        if (null != mHomeFragment) {
            transaction.hide(mHomeFragment!!)
        }
        if (null != mBookshelfFragment) {
            transaction.hide(mBookshelfFragment!!)
        }
        if (null != mShopFragment) {
            transaction.hide(mShopFragment!!)
        }

        if (null != mSanxiangFragment) {
            transaction.hide(mSanxiangFragment!!)
        }
        if (null != mMemberFragment) {
            transaction.hide(mMemberFragment!!)
        }
    }

    /**
     * The member icon is reset only while its label is visible, which updateMemberState sets for
     * logged-out users, so a logged-in avatar is never replaced with the default icon.
     */
    private fun clearNavSelect() {
        findViewById<ImageView>(R.id.iv_home_nav_book_rack).setImageResource(R.mipmap.books_n)
        findViewById<TextView>(R.id.tv_home_nav_book_rack).setTextColor(defaultColor)
        findViewById<ImageView>(R.id.iv_main_nav_book_room).setImageResource(R.mipmap.home_n)
        findViewById<TextView>(R.id.tv_main_nav_book_room).setTextColor(defaultColor)

        if (findViewById<TextView>(R.id.tv_main_nav_book_member).visibility == View.VISIBLE) {
            findViewById<CircleImageView>(R.id.iv_main_nav_book_member).setImageResource(R.mipmap.icon_account_default)
            findViewById<TextView>(R.id.tv_main_nav_book_member).setTextColor(defaultColor)
        }


    }

    /**
     * Index 2 has no highlighted state. For index 3, only the label color changes, and only when
     * the user is logged out.
     */
    private fun selectNavUi(index: Int) {
        when (index) {
            0 -> {
                findViewById<ImageView>(R.id.iv_home_nav_book_rack).setImageResource(R.mipmap.books_p)
                findViewById<TextView>(R.id.tv_home_nav_book_rack).setTextColor(selectColor)
            }
            1 -> {
                findViewById<ImageView>(R.id.iv_main_nav_book_room).setImageResource(R.mipmap.home_p)
                findViewById<TextView>(R.id.tv_main_nav_book_room).setTextColor(selectColor)
            }
            2 -> {
            }
            3 -> {
                if (findViewById<TextView>(R.id.tv_main_nav_book_member).visibility == View.VISIBLE) {
                    findViewById<CircleImageView>(R.id.iv_main_nav_book_member).setImageResource(R.mipmap.icon_account_default)
                    findViewById<TextView>(R.id.tv_main_nav_book_member).setTextColor(selectColor)
                }

            }
        }
    }

    /**
     * When logged in, the label is hidden, the icon is enlarged to 45dp and the user's headimg is
     * loaded into it. When logged out, the label is shown, the icon is 30dp and the default image
     * is used. The layout params are changed in place.
     */
    private fun updateMemberState() {
        if (MyApplication.INSTANCE.isLogin) {
            findViewById<TextView>(R.id.tv_main_nav_book_member).visibility = View.GONE
            val layoutParams = (findViewById<CircleImageView>(R.id.iv_main_nav_book_member).layoutParams) as LinearLayout.LayoutParams
            layoutParams.width = ConvertUtils.dp2px(45f)
            layoutParams.height = ConvertUtils.dp2px(45f)


            // Logged in but with no userInfo, the user gets a toast and the icon keeps its earlier
            // image.
            if (MyApplication.INSTANCE.userInfo == null) {

                ToastUtil.getInstance().showToast("获取头像出错啦~~！")
            } else {
                try {
                    GlideUtils.load(MyApplication.INSTANCE.userInfo!!.headimg, findViewById<CircleImageView>(R.id.iv_main_nav_book_member))
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

        } else {
            findViewById<TextView>(R.id.tv_main_nav_book_member).visibility = View.VISIBLE
            val layoutParams = (findViewById<CircleImageView>(R.id.iv_main_nav_book_member).layoutParams) as LinearLayout.LayoutParams
            layoutParams.width = ConvertUtils.dp2px(30f)
            layoutParams.height = ConvertUtils.dp2px(30f)
            findViewById<CircleImageView>(R.id.iv_main_nav_book_member).setImageResource(R.mipmap.icon_account_default)
        }
    }

    /**
     * The sanxiang view maps to index 2 and the member view to index 3, matching the order in
     * switchFragment.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_main_nav_book_rack -> switchFragment(0)
            R.id.ll_main_nav_book_room -> switchFragment(1)
            R.id.ll_main_nav_book_member -> switchFragment(3)
            R.id.sanxiang -> switchFragment(2)
        }
    }

    /**
     * Each call creates a new IWXAPI, passes the current intent to it with this activity as the
     * handler, and registers another receiver that registers the app ID when the refresh broadcast
     * arrives. The timeline request is sent only when the reported wxAppSupportAPI reaches the
     * threshold.
     */
    override fun share(code: String) {
        Toast.makeText(applicationContext, "aa111", Toast.LENGTH_SHORT).show()
        // api is lateinit and set only here; onNewIntent uses it only once share has run.
        api = WXAPIFactory.createWXAPI(applicationContext, AppConstants.WECHAT_APP_ID, true)
        api.handleIntent(intent, this)
        Log.d("TGA", intent.getStringExtra("flag") + "-----------------flag-----------")
        registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // 将该app注册到微信
                api.registerApp(AppConstants.WECHAT_APP_ID)
            }
        }, IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"))

        // 微信版本支持朋友圈分享时才发送
        if (api.wxAppSupportAPI >= 553779201) {
            val textObj = WXWebpageObject()
            textObj.canvasPageXml = "aa"
            textObj.webpageUrl = "www.baidu.com"
            textObj.extInfo = "Haha"
            val msg = WXMediaMessage()
            msg.mediaObject = textObj
            msg.description = "aa"

            val req = SendMessageToWX.Req()
            // The current time in ms identifies this request in the response.
            req.transaction = System.currentTimeMillis().toString()
            req.message = msg
            req.scene = SendMessageToWX.Req.WXSceneTimeline//change this scene if u need.
            api.sendReq(req)
        }


    }

    private lateinit var api: IWXAPI

    override fun onReq(req: BaseReq?) {


    }

    /**
     * Maps the three known error codes to their messages; any other code gets the generic "sent
     * and returned" text.
     */
    override fun onResp(resp: BaseResp) {
        Toast.makeText(applicationContext, "aa1", Toast.LENGTH_SHORT).show()
        val result: String
        when (resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> result = "分享成功"
            BaseResp.ErrCode.ERR_USER_CANCEL -> result = "取消分享"
            BaseResp.ErrCode.ERR_AUTH_DENIED -> result = "分享被拒绝"
            else -> result = "发送返回"
        }
        Toast.makeText(applicationContext, result, Toast.LENGTH_SHORT).show()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return this newest intent, which share reads later.
        setIntent(intent)
        if (::api.isInitialized) api.handleIntent(intent, this)
    }
    enum class SHARE_TYPE {
        Type_WXSceneSession, Type_WXSceneTimeline
    }

    /**
     * A null type gives just the current milliseconds; type "img" gives "img" followed by the same
     * milliseconds.
     */
    private fun buildTransaction(type: String?): String {
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }

    /**
     * 将bitmap转成byte[].
     *
     * @param needRecycle
     * * – 转换完成后是否回收bitmap. 这个可以根据你的需要做修改. 有些应用中, bitmap可以继续用作别的功能的处理
     */
    fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        if (needRecycle) {
            bmp.recycle()
        }

        val result = output.toByteArray()
        try {
            output.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }


    /**
     * Example: a press at 10000 ms prompts; a press at 11500 is within 2000 ms and exits; a press
     * at 12500 would prompt again. Back is always consumed here.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        //双击back退出，避免用户误触退出应用
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - currentTime > 2000) {
                ToastUtil.getInstance().showToast("再按一次退出")
                currentTime = System.currentTimeMillis()
            } else {
                // 退出程序
                MyApplication.INSTANCE.appExit()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    val TAG = "MainActivity"
    /**
     * Step size in ms of the background countdown; shijianjianting runs once per step.
     */
    private val checkInterval = 60000
    /**
     * Reacts only to what == 3, which shijianjianting sends when the limit is reached.
     */
    private val jieshu = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 3) {

                finish()
            }
        }
    }


    /**
     * The background flag is set through the handler rather than directly, so it changes on the
     * main thread in the same order as the onResume reset.
     */
    override fun onStop() {
        super.onStop()
        var message = Message()
        message.what = 1

        handler.sendMessage(message)

    }

    override fun onResume() {
        super.onResume()
        var message = Message()
        message.what = 2

        handler.sendMessage(message)

    }

    /**
     * yijingshijian is elapsed background time in ms, tuichushijian is the 600000 ms (10 minute)
     * limit, and ishoutai is true while stopped.
     */
    private var yijingshijian: Int = 0
    private val tuichushijian: Int = 1000 * 60 * 10
    private var ishoutai = false

    /**
     * Runs at 0, 60, 120 s and so on after onStop, checking before adding each step. The run at
     * 600 s sees 600000 >= 600000 and sends message 3 instead of rescheduling. If it runs after
     * the activity is back in the foreground, it clears the count and stops.
     */
    var shijianjianting: Runnable = object : Runnable {
        override fun run() {

            if (ishoutai) {
                if (yijingshijian >= tuichushijian) {


                    val message = Message()
                    message.what = 3
                    jieshu.sendMessage(message)
                    return
                }

                yijingshijian += checkInterval

                // One handler on the main thread, so onResume can remove the pending run.
                handler.postDelayed(this, checkInterval.toLong())
            } else {

                yijingshijian = 0
            }

        }
    }

    /**
     * Message 1 posts the runnable immediately. Message 2 clears the count and removes every
     * pending run of it, so returning within ten minutes cancels the exit.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> {
                    //后台，开始计时，到指定时间就退出
                    ishoutai = true
                    post(shijianjianting)


                }
                2 -> {
                    //前台，时间为0
                    ishoutai = false
                    yijingshijian = 0
                    removeCallbacks(shijianjianting)

                }


            }
        }

    }


}
