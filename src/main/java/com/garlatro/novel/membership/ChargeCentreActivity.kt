/*
 * Shows a charge centre screen where the user picks one package from two grids and pays for it
 * with WeChat Pay or Alipay. initCreate fills the balance and VIP labels from the cached user and
 * wires both grids to empty adapters. It then loads the menus and the user's figures from the
 * server into allData. A tap stores the chosen entry in selectedMenu, and a pay button sends that
 * entry's id to the server for an order, which goes to WxApiManager or AliPayApiManager. Alipay
 * reports back through the listener callbacks and WeChat through a broadcast; on success both
 * paths reload the menus and the user info.
 */
package com.garlatro.novel.membership

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView
import com.gt.doubledisplay.http.rxjava.observable.NetTransformer
import com.garlatro.novel.BaseActivity
import com.garlatro.novel.MyApplication
import com.garlatro.novel.R
import com.garlatro.novel.app.AppConstants
import com.garlatro.novel.bean.UserInfo
import com.garlatro.novel.bean.member.ChargeCentreBean
import com.garlatro.novel.bean.member.ChargeCentreMoneyBean
import com.garlatro.novel.bean.member.MenuDetailBean
import com.garlatro.novel.bean.pay.AliPayResultBean
import com.garlatro.novel.bean.pay.OrderInfoBean
import com.garlatro.novel.bean.pay.WxPrePayOrderBean
import com.garlatro.novel.net.HttpCall
import com.garlatro.novel.rx.HttpObserver
import com.garlatro.novel.rx.transformer.ProgressTransformer
import com.garlatro.novel.utils.DesUtil
import com.garlatro.novel.utils.ToastUtil
import com.garlatro.novel.widgets.ExpandGridView
import com.garlatro.novel.wxapi.AliPayApiManager
import com.garlatro.novel.wxapi.WxApiManager

/**
 * Serves as the click listener for both pay buttons and as the Alipay result listener, so the
 * outcome of payV2 comes back to onPaySuccessed or onPayFailed.
 */
class ChargeCentreActivity : BaseActivity(), View.OnClickListener,
    AliPayApiManager.AliPayResultListener {
    val TAG = "ChargeCentreActivity"
    override fun getLayoutId(): Int {
        return R.layout.activity_charge
    }

    override fun getBarStyleNum(): Int {
        return BaseActivity.BAR_ORANGE
    }

    lateinit var aliPayApiManager: AliPayApiManager
    lateinit var bookMenuAdapter: ChargeMenuAdapter
    lateinit var vipMenuAdapter: ChargeMenuAdapter
    /**
     * Holds the latest server response; the grid click handlers index into its items1 and items2
     * with the tapped position, so it must stay in step with the adapters' lists.
     */
    lateinit var allData: ChargeCentreBean
    /**
     * The package whose id is sent when paying; it starts as a blank MenuDetailBean and only grid
     * taps replace it, so onClick's id check stands for whether the user has picked anything.
     */
    lateinit var selectedMenu: MenuDetailBean
    /**
     * Listens for the WeChat pay result broadcast; registered at the end of initCreate and
     * unregistered in onDestroy.
     */
    lateinit var chargeBroadcastReceiver: ChargeBroadcastReceiver

    /**
     * Refreshes the menu list and the user info after Alipay succeeds, the same pair of calls the
     * WeChat broadcast triggers.
     */
    override fun onPaySuccessed(msg: String, t: AliPayResultBean?) {
        ToastUtil.getInstance().showNewShort(msg)
        requestChargeMenuData()
        updateUserInfo()
    }

    override fun onPayFailed(msg: String) {
        ToastUtil.getInstance().showNewShort(msg)
    }

    override fun onClick(v: View) {
        // Comparing with the id of the view looked up by resource id amounts to matching v.id
        // against R.id.btn_charge_wechat_pay.
        if (v.id == findViewById<ImageView>(R.id.btn_charge_wechat_pay).id) {
            if (selectedMenu.id.isNotEmpty()) {
                // The selected id goes through DesUtil.encrypt before sending; the returned prepay
                // fields are forwarded to WxApiManager.wxPay, whose outcome arrives later as a
                // broadcast, not in this observer.
                HttpCall.service
                    .createWechatPrePayOrder(DesUtil.encrypt(selectedMenu.id))
                    .compose(NetTransformer.transformer())
                    .compose(this.bindToLifecycle())
                    .subscribe(object :
                        HttpObserver<WxPrePayOrderBean>() {
                        override fun success(result: WxPrePayOrderBean) {
                            WxApiManager.instance(this@ChargeCentreActivity)
                                .wxPay(result.partnerid, result.prepayid,
                                    null, result.noncestr,
                                    result.sign, result.packages, result.timestamp, result.noncestr)
                        }
                    })
            } else {
                ToastUtil.getInstance().showToast("请先选择套餐!")
            }
        } else if (v.id == findViewById<ImageView>(R.id.btn_charge_ali_pay).id) {
            if (selectedMenu.id.isNotEmpty()) {
                // Same flow for Alipay, with a progress indicator while the order loads; the
                // server's content string goes to payV2, which reports back through the listener
                // methods.
                HttpCall.service
                    .aliPayOrderInfo(DesUtil.encrypt(selectedMenu.id))
                    .compose(NetTransformer.transformer())
                    .compose(ProgressTransformer(this))
                    .subscribe(object :
                        HttpObserver<OrderInfoBean>() {
                        override fun success(result: OrderInfoBean) {
                            aliPayApiManager.payV2(result.content)
                        }
                    })
            } else {
                ToastUtil.getInstance().showToast("请先选择套餐!")
            }
        }
    }

    override fun initCreate() {
        setBarContent(null)
        findViewById<ImageView>(R.id.btn_charge_wechat_pay).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_charge_ali_pay).setOnClickListener(this)
        // Placeholder user figures so allData is set before the first server reply.
        var defaultUser = ChargeCentreMoneyBean("0.00", "0")
        selectedMenu = MenuDetailBean()
        // With no cached user the labels show fixed placeholder text until requestChargeMenuData
        // or updateUserInfo fills them.
        if (MyApplication.INSTANCE.userInfo != null) {
            setMemberMoney(MyApplication.INSTANCE.userInfo!!.money)
            setMemberVipDay(
                MyApplication.INSTANCE.userInfo!!.viptime,
                "\n" + MyApplication.INSTANCE.userInfo!!.title
            )
        } else {
            setMemberMoney("0.00")
            setMemberVipDay("未开通", "请先开通")
        }

        // One empty list backs both adapters and allData at first, so neither grid has items to
        // tap until the server reply swaps in real lists.
        val menuList = ArrayList<MenuDetailBean>()
        allData = ChargeCentreBean(defaultUser, menuList, menuList)
        bookMenuAdapter = ChargeMenuAdapter(
            this@ChargeCentreActivity, menuList
            , ChargeMenuAdapter.ADAPTER_TYPE.TYPE1
        )
        vipMenuAdapter =
            ChargeMenuAdapter(
                this@ChargeCentreActivity, menuList
                , ChargeMenuAdapter.ADAPTER_TYPE.TYPE2
            )
        findViewById<ExpandGridView>(R.id.gl_charge_book_icon).adapter = bookMenuAdapter
        findViewById<ExpandGridView>(R.id.gl_charge_book_icon).onItemClickListener =
            object : AdapterView.OnItemClickListener {
                override fun onItemClick(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Tapping one grid clears the other with -1, so only one menu is ever checked.
                    // selectedMenu follows the last grid tapped.
                    bookMenuAdapter.setItemCheckedInPosition(position)
                    vipMenuAdapter.setItemCheckedInPosition(-1)
                    allData.items1?.let {
                        selectedMenu = it[position]
                    }

                }

            }
        findViewById<ExpandGridView>(R.id.gl_charge_vip_icon).adapter = vipMenuAdapter
        findViewById<ExpandGridView>(R.id.gl_charge_vip_icon).onItemClickListener =
            object : AdapterView.OnItemClickListener {
                override fun onItemClick(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Mirror of the book grid handler: check this item, clear the book grid with
                    // -1, and take the entry at the same position from items2.
                    vipMenuAdapter.setItemCheckedInPosition(position)
                    bookMenuAdapter.setItemCheckedInPosition(-1)
                    allData.items2?.let {
                        selectedMenu = it[position]
                    }
                }

            }
        // Runs after both adapters exist, because the success callback writes into their datas.
        requestChargeMenuData()
        aliPayApiManager = AliPayApiManager(this)
        aliPayApiManager.aliPayResultListener = this
        chargeBroadcastReceiver = ChargeBroadcastReceiver()
        this.registerReceiver(
            chargeBroadcastReceiver,
            IntentFilter(AppConstants.ACTION_WECHAT_PAY_RESULT)
        )
    }


    /**
     * Removes the receiver registered in initCreate so broadcasts no longer reach this activity
     * after it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (chargeBroadcastReceiver != null) this.unregisterReceiver(chargeBroadcastReceiver)
    }

    /**
     * Fetches the user again after a payment and caches it in MyApplication, then redraws the
     * money and VIP labels. The suffix reads the title back from the user just saved.
     */
    private fun updateUserInfo() {
        HttpCall.service.requestUserInfo()
            .compose(NetTransformer.transformer())
            .compose(this.bindToLifecycle())
            .subscribe(object :
                HttpObserver<UserInfo>() {
                override fun success(result: UserInfo) {
                    MyApplication.INSTANCE.saveUserInfo(result)
                    setMemberMoney(result.money)
                    setMemberVipDay(result.viptime, "\n" + MyApplication.INSTANCE.userInfo!!.title)
                }

            });
    }

    private fun requestChargeMenuData() {
        HttpCall.service.chargeCenter()
            .compose(NetTransformer.transformer())
            .compose(this.bindToLifecycle())
            .compose(ProgressTransformer(this))
            .subscribe(object : HttpObserver<ChargeCentreBean>() {
                override fun success(result: ChargeCentreBean) {
                    // allData is replaced even when items1 or items2 is null. In that case the
                    // adapter keeps its old list, but taps on it no longer change selectedMenu.
                    allData = result
                    result.items1?.let {
                        bookMenuAdapter.datas = it
                        // Tells the grid its old data is no longer valid, so it redraws from the
                        // new list.
                        bookMenuAdapter.notifyDataSetInvalidated()
                    }
                    result.items2?.let {
                        vipMenuAdapter.datas = it
                        vipMenuAdapter.notifyDataSetInvalidated()
                    }
                    result.user?.let {
                        setMemberMoney(it.money)
                        // Unlike the cached-user path, the suffix here is a fixed label after a
                        // line break rather than the user's title.
                        setMemberVipDay(it.viptime, "\n" + "有效期至")
                    }
                }
            })
    }

    /**
     * Shows the amount in large text above a fixed caption. For money "12.50" the text is
     * "12.50\n剩下数量", and the 20dp span covers indexes 0 to 5, just the number. INCLUSIVE_EXCLUSIVE
     * means text inserted at its start would join the span but text after it would not.
     */
    private fun setMemberMoney(money: String) {
        val timesAllSpan = SpannableString("$money\n剩下数量")
        var bigger = AbsoluteSizeSpan(20, true)
        timesAllSpan.setSpan(
            bigger, 0, money.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(R.id.tv_member_money).text = timesAllSpan
    }

    /**
     * Same layout for the VIP line: only vip is enlarged, and viptxt supplies its own line break
     * because callers prefix it with "\n".
     */
    private fun setMemberVipDay(vip: String, viptxt: String) {
        val timesAllSpan = SpannableString("$vip$viptxt")
        var bigger = AbsoluteSizeSpan(20, true)
        timesAllSpan.setSpan(
            bigger, 0, vip.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(R.id.tv_member_vipDay).text = timesAllSpan
    }

    inner class ChargeBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            try {
                // Only a "result" extra of exactly "1" counts as success; with the literal first,
                // a missing extra read as null simply fails the match. Any other value does
                // nothing. Exceptions from the refresh calls are printed and swallowed so they do
                // not escape onReceive.
                if (intent != null && "1" == intent.getStringExtra("result")) {
                    requestChargeMenuData()
                    updateUserInfo()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
