/*
 * Shows one video, fetched by the integer "id" extra, in a GSY player, lists recommended videos
 * below it, and puts paid videos behind a payment dialog. initCreate starts two separate requests,
 * one for the player and one for the recommendation list. It then registers a receiver for WeChat
 * pay results and sets this activity as the Alipay listener. The full-screen button drives
 * setPlayerUi and OrientationUtils together, and onBackPressed leaves landscape by clicking that
 * same button. Both payment channels end in onPaySuccessed or onPayFailed, which share payDialog
 * and bottomDialog.
 */
package com.garlatro.novel.home.video

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ScreenUtils
import com.gt.doubledisplay.http.rxjava.observable.NetTransformer
import com.garlatro.novel.BaseActivity
import com.garlatro.novel.R
import com.garlatro.novel.app.AppConstants
import com.garlatro.novel.bean.netbean.VideoDetailBean
import com.garlatro.novel.bean.netbean.VideoRecommendBean
import com.garlatro.novel.bean.pay.AliPayResultBean
import com.garlatro.novel.bean.pay.OrderInfoBean
import com.garlatro.novel.bean.pay.WxPrePayOrderBean
import com.garlatro.novel.dialog.NeedPayDialog
import com.garlatro.novel.net.HttpCall
import com.garlatro.novel.rx.HttpObserver
import com.garlatro.novel.rx.transformer.ProgressTransformer
import com.garlatro.novel.utils.ConvertUtils
import com.garlatro.novel.utils.DesUtil
import com.garlatro.novel.utils.GlideUtils
import com.garlatro.novel.utils.ToastUtil
import com.garlatro.novel.widgets.BottomDialog
import com.garlatro.novel.wxapi.AliPayApiManager
import com.garlatro.novel.wxapi.WxApiManager
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import kotlinx.android.synthetic.main.activity_video_detail.*

class VideoDetailActivity : BaseActivity(), AliPayApiManager.AliPayResultListener {

  // Created only after the detail request succeeds, so it stays null if that request fails;
  // onBackPressed and onDestroy check for null before using it.
  var orientationUtils: OrientationUtils? = null

  override fun getBarStyleNum(): Int {
    return BaseActivity.BAR_RED
  }

  override fun initCreate() {

    // A missing extra gives 0, which is still encrypted and sent, so both requests run for id 0.
    val id = intent.getIntExtra("id", 0)

    //视频详情
    HttpCall.service.videoDetail(DesUtil.encrypt(id.toString()))
        .compose(NetTransformer.transformer())
        .compose(ProgressTransformer(this))
        .compose(bindToLifecycle())
        .subscribe(object : HttpObserver<VideoDetailBean>() {
          override fun success(result: VideoDetailBean) {
            // Stored in the field first, because setUp on the next line reads it back through
            // detail!!.
            detail = result
            sgp_video_detail_player.setUp(detail!!.items!!.info, true, detail!!.items!!.title)

            //增加封面
            val imageView = ImageView(this@VideoDetailActivity)
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            GlideUtils.load(result.items.coverpic, imageView)
            // The cover image fills the thumbnail slot, cropped to the player's bounds.
            sgp_video_detail_player.thumbImageView = imageView

            //增加title
            sgp_video_detail_player.titleTextView.visibility = View.VISIBLE

            //设置返回按键功能
            sgp_video_detail_player.backButton.visibility = View.VISIBLE

            // Created here, so the full-screen button and the landscape check in onBackPressed
            // only take effect once the detail has loaded.
            orientationUtils = OrientationUtils(this@VideoDetailActivity, sgp_video_detail_player)

            //设置全屏按键功能,这是使用的是选择屏幕，而不是全屏
            sgp_video_detail_player.fullscreenButton.setOnClickListener {
              // setPlayerUi reads the orientation before resolveByClick rotates the screen, so it
              // lays out for the orientation being switched to. For example, a press in portrait
              // gives the match-parent, full-screen layout as the screen turns to landscape.
              setPlayerUi()
              orientationUtils!!.resolveByClick()

            }

            //是否可以滑动调整
            sgp_video_detail_player.setIsTouchWiget(true)


            //设置返回按键功能
            sgp_video_detail_player.backButton.setOnClickListener { onBackPressed() }

            //判断是否需要支付
            if (result.items.isfw == "1" && result.items.is_pay == 2) {
              // A prompt appears only when isfw is the string "1" and is_pay equals 2; any other
              // pair plays with no dialog. The price text is "¥" + money + "元", so money 5 shows
              // ¥5元, and a click passes the item's id to payWaySelect.
              payDialog = NeedPayDialog(this@VideoDetailActivity, "¥" + result.items.money + "元",
                  View.OnClickListener { v ->
                    payWaySelect(result.items.id)
                  })
              payDialog!!.show()
            }
          }
        })

    //视频详情 推荐
    HttpCall.service.videoDetailRecommend(DesUtil.encrypt(id.toString()))
        .compose(NetTransformer.transformer())
        .compose(bindToLifecycle())
        .subscribe(object : HttpObserver<VideoRecommendBean>() {
          override fun success(result: VideoRecommendBean) {
            rv_video_detail.layoutManager = LinearLayoutManager(this@VideoDetailActivity)
            val adapter = VideoRecommendAdapter(R.layout.item_video_recommend, result.items)
            rv_video_detail.adapter = adapter
            // Tapping a recommendation starts a new instance of this activity with that video's id
            // and finishes the current one, so detail screens replace each other instead of
            // stacking.
            adapter.setOnItemClickListener { quickAdapter, _, position ->
              val id = (quickAdapter as VideoRecommendAdapter).getVideoId(position)
              val intent = Intent(this@VideoDetailActivity, VideoDetailActivity::class.java)
              intent.putExtra("id", id)
              startActivity(intent)
              finish()
            }
          }
        })

    //微信支付广播注册
    chargeBroadcastReceiver = ChargeBroadcastReceiver()
    // Registered here and unregistered in onDestroy; the lateinit field means onDestroy relies on
    // initCreate having run.
    val filter = IntentFilter(AppConstants.ACTION_WECHAT_PAY_RESULT)
    registerReceiver(chargeBroadcastReceiver, filter)
    // Alipay results come back through the onPaySuccessed(msg, t) and onPayFailed(msg) overrides
    // at the end of this class.
    aliPayApiManager = AliPayApiManager(this)
    aliPayApiManager!!.aliPayResultListener = this
  }

  internal fun setPlayerUi() {
    // Branches on the orientation before rotation. Landscape restores the 210dp inline player, the
    // system bars, the red bar and the saved topMargin. Portrait goes full screen, hides the bar
    // and sets the margin to 0. activityView must be non-null and sit in a FrameLayout, or the
    // cast throws.
    val orientation = resources.configuration.orientation
    //竖屏
    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
      sgp_video_detail_player.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
      sgp_video_detail_player.layoutParams.height = ConvertUtils.dp2px(210f)
      ScreenUtils.setNonFullScreen(this)
      showBar(true)
      val params = activityView!!.layoutParams as FrameLayout.LayoutParams
      params.topMargin = topMargin
    } else {
      //横屏
      sgp_video_detail_player.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
      sgp_video_detail_player.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
      ScreenUtils.setFullScreen(this)
      showBar(false)
      val params = activityView!!.layoutParams as FrameLayout.LayoutParams
      params.topMargin = 0
    }
  }

  private fun showBar(isShow: Boolean) {
    // Finds fl_base_bar inside the window's content frame; GONE is used rather than INVISIBLE so
    // the bar takes no space in full screen.
    val layout = window.decorView.findViewById<FrameLayout>(Window.ID_ANDROID_CONTENT)
    val barView = layout.findViewById<FrameLayout>(R.id.fl_base_bar)
    if (isShow) {
      barView.visibility = View.VISIBLE
    } else {
      barView.visibility = View.GONE
    }
  }

  override fun getLayoutId(): Int {
    return R.layout.activity_video_detail
  }

  override fun onPause() {
    super.onPause()
    sgp_video_detail_player.onVideoPause()
  }

  override fun onResume() {
    super.onResume()
    sgp_video_detail_player.onVideoResume()
  }

  override fun onDestroy() {
    super.onDestroy()
    // Releases every GSY player, not only this one, before the orientation listener and the
    // receiver are removed.
    GSYVideoManager.releaseAllVideos()
    if (orientationUtils != null)
      orientationUtils!!.releaseListener()
    unregisterReceiver(chargeBroadcastReceiver)
  }

  override fun onBackPressed() {
    //先返回正常状态
    if (orientationUtils != null && orientationUtils!!.screenType == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
      sgp_video_detail_player.fullscreenButton.performClick()
      return
    }
    //释放所有
    sgp_video_detail_player.setVideoAllCallBack(null)
    super.onBackPressed()
  }

  var detail: VideoDetailBean? = null

  var payDialog: NeedPayDialog? = null

  var bottomDialog: BottomDialog? = null

  lateinit var chargeBroadcastReceiver: ChargeBroadcastReceiver

  inner class ChargeBroadcastReceiver : BroadcastReceiver() {
    /**
     * A null intent is ignored. A "result" extra equal to "1" counts as success, and any other
     * value, including a missing one, counts as failure.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
      if (intent != null) {
        try {
          if ("1" == intent.getStringExtra("result")) {
            onPaySuccessed()
          } else {
            onPayFailed()
          }
        } catch (e: Exception) {
          e.printStackTrace()
        }
      }
    }
  }

  internal fun payWaySelect(id: String?) {
    // A null or empty id shows the failure toast at once and opens no chooser.
    if (id.isNullOrEmpty()) {
      onPayFailed()
      return
    }

    //判断支付方式
    bottomDialog = BottomDialog().showPurchaseView(this, "1", object : BottomDialog.ItemClickListener {
      override fun onclick(view: View) {//微信支付1
        HttpCall.service.videoWechatPay(
            DesUtil.encrypt(id!!), DesUtil.encrypt("1"))
            .compose(NetTransformer.transformer())
            .compose(ProgressTransformer(this@VideoDetailActivity))
            .compose(bindToLifecycle())
            .subscribe(object : HttpObserver<WxPrePayOrderBean>() {
              override fun success(result: WxPrePayOrderBean) {
                // Passes the server's prepay fields through to wxPay; the outcome is expected on
                // ACTION_WECHAT_PAY_RESULT, which ChargeBroadcastReceiver handles.
                WxApiManager.instance(this@VideoDetailActivity)
                    .wxPay(
                        result.partnerid,
                        result.prepayid,
                        null,
                        result.noncestr,
                        result.sign,
                        result.packages,
                        result.timestamp,
                        result.noncestr)
              }
            })
      }
    }, object : BottomDialog.ItemClickListener {
      override fun onclick(view: View) {//支付宝支付2
        HttpCall.service.videoAliPay(DesUtil.encrypt(id!!), DesUtil.encrypt("2"))
            .compose(NetTransformer.transformer())
            .compose(ProgressTransformer(this@VideoDetailActivity))
            .subscribe(object : HttpObserver<OrderInfoBean>() {
              override fun success(result: OrderInfoBean) {
                // The order string in content goes to payV2; its result comes back through the
                // AliPayResultListener overrides below.
                aliPayApiManager!!.payV2(result.content)
              }
            })
      }
    })
  }

  fun onPaySuccessed() {
    ToastUtil.getInstance().showToast("支付成功!")
    // Dismisses the pay prompt that blocks playback, and the method chooser if one was shown.
    payDialog!!.dismiss()
    if (bottomDialog != null) {
      bottomDialog!!.dismiss()
    }
  }

  fun onPayFailed() {
    // A failure only shows a toast; the dialogs stay open so the user can try again.
    ToastUtil.getInstance().showToast("支付失败,请重试!")
  }

  private var aliPayApiManager: AliPayApiManager? = null

  // Both Alipay callbacks forward to the shared handlers and ignore msg and t.
  override fun onPaySuccessed(msg: String, t: AliPayResultBean?) {
    onPaySuccessed()
  }

  override fun onPayFailed(msg: String) {
    onPayFailed()
  }
}
