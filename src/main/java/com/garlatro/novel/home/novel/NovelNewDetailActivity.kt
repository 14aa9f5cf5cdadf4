/*
 * Shows a novel's detail screen for the id in the launching intent, filling its views from three
 * requests started in initCreate: the main detail, the newest chapter, and related novels grouped
 * three per pager page. The detail response is kept in detailContent, which the catalogue, read,
 * collect and newest-title handlers read, so those do nothing until it has arrived. Writing a
 * comment opens a comment screen with REQUEST_CODE_WRITE_COMMENT, and onActivityResult merges the
 * returned fields into the at most two shown comments. Tipping fetches tiers and balance, shows
 * them in a dialog, and sends the tier picked in the grid, kept in rewardPrice.
 */
package com.garlatro.novel.home.novel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager

import com.gt.doubledisplay.http.rxjava.observable.NetTransformer
import com.garlatro.novel.BaseActivity
import com.garlatro.novel.R
import com.garlatro.novel.bean.NovelCommemtBean
import com.garlatro.novel.bean.netbean.NovelDetailContentBean
import com.garlatro.novel.bean.netbean.NovelDetailNewestBean
import com.garlatro.novel.bean.netbean.NovelNewInterestBean
import com.garlatro.novel.bean.netbean.RewardMoney
import com.garlatro.novel.bean.netbean.RewardMoneyResult
import com.garlatro.novel.bean.netbean.RewardResultBean
import com.garlatro.novel.home.novel.detail.NovelChaptersActivity
import com.garlatro.novel.home.novel.detail.NovelDetailTagAdapter
import com.garlatro.novel.home.reader.NovelReaderActivity
import com.garlatro.novel.membership.ChargeCentreActivity
import com.garlatro.novel.net.HttpCall
import com.garlatro.novel.rx.HttpObserver
import com.garlatro.novel.rx.transformer.ProgressTransformer
import com.garlatro.novel.utils.ConvertUtils
import com.garlatro.novel.utils.DesUtil
import com.garlatro.novel.utils.GlideUtils
import com.garlatro.novel.utils.LogUtil
import com.garlatro.novel.utils.ToastUtil
import com.garlatro.novel.widgets.CommonButtonsDialog
import com.garlatro.novel.widgets.ExpandGridView
import com.trello.rxlifecycle3.android.ActivityEvent
import kotlinx.android.synthetic.main.activity_novel_new_detail.*

class NovelNewDetailActivity : BaseActivity(), View.OnClickListener {

    companion object {
        /**
         * 跳转到小说详情activity
         */
        fun goDetailActivity(context: Context, id: Int) {
            // The id goes under the key "id", which initCreate reads back with getIntExtra.
            val intent = Intent(context, NovelNewDetailActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }

    val TAG = "NovelNewDetailActivity"
    val REQUEST_CODE_WRITE_COMMENT: Int = 1011
    // Novel id from the launching intent; every request here sends it as a string passed through
    // DesUtil.encrypt.
    var id: Int = 0
    // Null until the detail request succeeds; the catalogue, read and collect handlers check it
    // first, and notifyCollectIv requires it to be set.
    var detailContent: NovelDetailContentBean? = null
    // Holds at most two comments shown on this screen: the first two from the detail response,
    // later updated by onActivityResult.
    var commentList: ArrayList<NovelCommemtBean> = ArrayList(2)
    // Chapter handed to the reader when reading starts; stays "1" unless the detail response
    // reports another value.
    var chaps: String = "1"
    // Reward tiers from the last rewardNovelMoney response; grid positions index into this list.
    var dataList: List<RewardMoney> = ArrayList()
    // Value of the tier picked in the reward grid, reset to empty when the dialog is closed or a
    // reward succeeds.
    var rewardPrice = ""
    // Dialog built by the latest requestRewardMoney call; the close and success handlers dismiss
    // it.
    var commonButtonsDialog: CommonButtonsDialog? = null


    override fun onClick(v: View?) {

        // Only the two comment links use this listener; the other views get lambdas in initCreate.
        when (v?.id) {
            tv_write_comment.id -> {
                // Started with REQUEST_CODE_WRITE_COMMENT so onActivityResult can recognise the
                // returned comment.
                NovelCommentActivity.goToNovelCommentActivity(this@NovelNewDetailActivity, id, REQUEST_CODE_WRITE_COMMENT)
            }
            tv_all_comment.id -> {
                CommentListActivity.goToCommentListActivity(this@NovelNewDetailActivity, id)
            }
        }
    }

    // Opens the chapter list, not the reader, with the novel id, the parsed paychapter and money
    // from the detail response. A paychapter that does not parse as an integer, such as an empty
    // string, becomes 0; before the detail arrives nothing happens.
    private fun goToNovelReaderAct(){
        detailContent?.let {
            val paychapter: Int = try {
                Integer.parseInt(detailContent!!.paychapter)
            } catch (e: Exception) {
                e.printStackTrace()
                0
            }
            NovelChaptersActivity.goToChaptersActivity(this@NovelNewDetailActivity, detailContent!!.id, paychapter, detailContent!!.money)
        }
    }

    override fun getLayoutId() = R.layout.activity_novel_new_detail

    override fun initCreate() {

        // A missing extra gives id 0, which is still sent in the requests below.
        id = intent.getIntExtra("id", 0)
        tv_write_comment.setOnClickListener(this)
        tv_all_comment.setOnClickListener(this)

        //获取小说详情
        HttpCall.service.novelDetail(DesUtil.encrypt("$id"))
                .compose(NetTransformer.transformer())
                .compose(ProgressTransformer(this@NovelNewDetailActivity))
                .compose(bindToLifecycle())
                .subscribe(object : HttpObserver<NovelDetailContentBean>() {
                    override fun success(result: NovelDetailContentBean) {


                        // Stored first so notifyCollectIv below and the click handlers can read
                        // it.
                        detailContent = result
                        GlideUtils.load(result.infopic, iv_novel_new_detail_content)

                        tv_novel_new_title.text = result.title
                        // isfw and iswz are string flags compared with "1": the VIP label shows
                        // only for "1", and the author line adds 连载中 for "1", otherwise 已完结.
                        tv_novel_new_vip.visibility = if (result.isfw == "1") View.VISIBLE else View.GONE
                        tv_novel_new_author_other.text = "${result.author}   " + if (result.iswz == "1") "连载中" else "已完结"
                        tv_novel_new_host.text = "${result.hots}点击"
                        tv_novel_new_likes.text = result.likes
                        tv_novel_new_thermal.text = result.thermal
                        tv_novel_new_rand.text = result.rand
                        tv_novel_new_remark.text = result.remark
                        // Any chaps value other than "1" is kept for the reader and the read
                        // button text becomes 继续阅读; with "1" the defaults stay.
                        if ("1" != result.chaps) {
                            chaps = result.chaps
                            tv_novel_detail_read.text = "继续阅读"
                        }

                        rv_novel_new_tags.layoutManager = LinearLayoutManager(this@NovelNewDetailActivity, LinearLayoutManager.HORIZONTAL, false)
                        try {
                            // Tags arrive as one slash-separated string, so "a/b" gives two chips;
                            // a null tag gives an empty list. The try keeps a failing adapter
                            // setup from stopping the rest of this callback.
                            rv_novel_new_tags.adapter = NovelDetailTagAdapter(R.layout.item_novel_detail_tag, if (null == result.tag) ArrayList() else ArrayList<String>(result.tag.split("/")))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // Sets the heart icon from iscollect now that detailContent is assigned.
                        notifyCollectIv()

                        // Rebuilt from the response, taking at most the first two comments; any
                        // further ones are not shown on this screen.
                        commentList = ArrayList()
                        if (null != result.comments) {
                            if (result.comments.size > 0) {
                                commentList.add(result.comments[0])
                            }
                            if (result.comments.size > 1) {
                                commentList.add(result.comments[1])
                            }
                        }
                        if (commentList.size > 0) {
                            tv_novel_detail_no_comment.visibility = View.GONE
                            val commentAdapter = NovelCommentListAdapter(R.layout.item_comment, commentList)
                            rv_novel_detail_comment_list.visibility = View.VISIBLE
                            rv_novel_detail_comment_list.adapter = commentAdapter
                        } else {
                            // With no comments the container gets a fixed 150dp height and the
                            // placeholder text replaces the list.
                            val params = LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, ConvertUtils.dp2px(150f))
                            rl_novel_comment_container.layoutParams = params
                            rv_novel_detail_comment_list.visibility = View.GONE
                            tv_novel_detail_no_comment.visibility = View.VISIBLE
                        }
                    }
                })
        //小说最新详情
        HttpCall.service.novelNewestDetail(DesUtil.encrypt("$id"))
                .compose(NetTransformer.transformer()).compose(bindToLifecycle()).subscribe(object : HttpObserver<NovelDetailNewestBean>() {
                    override fun success(result: NovelDetailNewestBean) {
                        tv_novel_new_newest_title.text = result.title
                        tv_novel_new_newest_time.text = result.create_time
                    }
                })

        //相关小说详情
        HttpCall.service.novelInterestDetail(DesUtil.encrypt("$id"), DesUtil.encrypt("2"))
                .compose(NetTransformer.transformer())
                .compose(bindToLifecycle())
                .subscribe(object : HttpObserver<List<NovelNewInterestBean>>() {
                    override fun success(result: List<NovelNewInterestBean>) {

                        var showList = ArrayList<ArrayList<NovelNewInterestBean>>()
                        var tempList = ArrayList<NovelNewInterestBean>()
                        // Groups results into pages of three for the pager. For example, five
                        // results give two pages: indices 0–2 and 3–4.
                        for ((index, info) in result.withIndex()) {
                            tempList.add(info)
                            // index % 3 == 2 closes a page after every third item; index 0 never
                            // satisfies it anyway, since 0 % 3 is 0.
                            if (index != 0 && index % 3 == 2) {
                                // A copy is stored because tempList is cleared and reused for the
                                // next page.
                                var page = ArrayList<NovelNewInterestBean>()
                                for (pageItem in tempList) {
                                    page.add(pageItem)
                                }
                                showList.add(page)
                                tempList.clear()
                            }
                        }
                        // Adds the last partial page; tempList itself is stored since it is not
                        // filled again.
                        if (tempList.isNotEmpty()) showList.add(tempList)
                        // One dot per page, created before the adapter so dot i lines up with page
                        // i.
                        addIndicator(showList.size)
                        vp_novel_new_detail.adapter = NovelNewInterestPagerAdapter(this@NovelNewDetailActivity, showList)

                        vp_novel_new_detail.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                            override fun onPageScrollStateChanged(state: Int) {

                            }

                            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                            // Resets every dot to gray, then marks the one at the selected
                            // position orange, so exactly one dot is highlighted.
                            override fun onPageSelected(position: Int) {

                                for (i in 0 until ll_novel_new_indicator.childCount) {
                                    ll_novel_new_indicator.getChildAt(i).setBackgroundResource(R.drawable.shape_gray_circular_corners)
                                    if (position == i) {
                                        ll_novel_new_indicator.getChildAt(i).setBackgroundResource(R.drawable.shape_orange_circular)
                                    }
                                }
                            }
                        })
                    }
                })

        //目录
        ll_novel_new_catalogue.setOnClickListener {
            goToNovelReaderAct()
        }

        //开始阅读
        ll_novel_new_read.setOnClickListener {
            // Before the detail arrives the read button does nothing.
            if (detailContent != null) {
                NovelReaderActivity.startNovelReaderActivity(this@NovelNewDetailActivity, chaps, detailContent!!.id)
            }
        }
        //收藏
        ll_novel_new_collect.setOnClickListener {
            if (detailContent != null) {
                // iscollect is 1 once collected; a repeat tap only shows a toast and sends no
                // request.
                if (detailContent!!.iscollect == 1) {
                    ToastUtil.getInstance().showNewShort("已收藏无需再收藏")
                    return@setOnClickListener
                }
                HttpCall.service.novelCollect(DesUtil.encrypt(id.toString())).compose(NetTransformer.transformer())
                        .compose(ProgressTransformer<String>(this@NovelNewDetailActivity))
                        .compose(bindToLifecycle<String>())
                        .subscribe(object : HttpObserver<String>() {
                            override fun success(result: String) {
                                ToastUtil.getInstance().showToast("已收藏")
                                // Updates the local flag so the next tap stops at the check above,
                                // and refreshes the icon.
                                detailContent!!.iscollect = 1
                                notifyCollectIv()

                            }
                        })
            }
        }
        //返回
        iv_novel_new_detail_back.setOnClickListener {
            finish()
        }
        ll_novel_new_pay.setOnClickListener {
            //打赏
            requestRewardMoney()
        }

        // Only opens the chapter list once the newest request has filled in a title.
        tv_novel_new_newest_title.setOnClickListener {
            val novelTitle = tv_novel_new_newest_title.text.toString()
            if (novelTitle.isNotEmpty()) {
                goToNovelReaderAct()
            }
        }
    }

    /**
     * 评论成功之后更新评论列表,并刷新列表
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only on a successful return from NovelCommentActivity that carries data.
        if (requestCode == REQUEST_CODE_WRITE_COMMENT && resultCode == Activity.RESULT_OK && null != data) {
            var title = ""
            var coverpic = ""
            var headimg = ""
            var nickname = ""
            var content = ""
            var create_time = ""
            try {
                title = data?.getStringExtra("title").toString()
                coverpic = data?.getStringExtra("coverpic").toString()
                headimg = data?.getStringExtra("headimg").toString()
                nickname = data?.getStringExtra("nickname").toString()
                content = data?.getStringExtra("content").toString()
                create_time = data?.getStringExtra("create_time").toString()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            LogUtil.w(TAG, "title$title")
            try {
                // Moves the first shown comment into the second slot and writes the new comment
                // into the first, so the list keeps at most two entries with the newest on top.
                // With no comment yet, a blank entry takes the new comment.
                val first = commentList.getOrNull(0)?.copy()
                // The blank entry carries the novel id as its third constructor argument, with
                // every other field empty.
                if (first == null) commentList.add(NovelCommemtBean("", "", "$id", "", "", "", "", "", "", "", "", ""))
                else if (commentList.size > 1) commentList.set(1, first) else commentList.add(first)
                commentList[0].title = title
                commentList[0].coverpic = coverpic
                commentList[0].headimg = headimg
                commentList[0].nickname = nickname
                commentList[0].content = content
                commentList[0].create_time = create_time
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // A new adapter is built over the updated list, and the list is shown even if the
            // empty placeholder was showing.
            val commentAdapter = NovelCommentListAdapter(R.layout.item_comment, commentList)
            rv_novel_detail_comment_list.adapter = commentAdapter
            rv_novel_detail_comment_list.visibility = View.VISIBLE
            tv_novel_detail_no_comment.visibility = View.GONE
        }
    }

    /**
     * 设置指定区间内的文字颜色
     */
    internal fun setTextColor(view: TextView, text: String, start: Int, end: Int, color: Int) {
        // Colors the characters from start up to end, end exclusive, with the given color
        // resource; for example start 4 over 账户余额12书币 begins right after the four-character
        // prefix.
        val spannableString = SpannableString(text)
        val colors = resources.getColor(color)
        val colorSpan = ForegroundColorSpan(colors)
        spannableString.setSpan(colorSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        view.text = spannableString
    }


    /**
     * 打赏
     */
    fun requestRewardMoney() {
        // Fetches the tiers and balance with no progress display, then builds a fresh dialog view
        // on each call.
        HttpCall.service.rewardNovelMoney().compose(NetTransformer.transformer()).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(object : HttpObserver<RewardMoneyResult>() {
            override fun success(result: RewardMoneyResult) {
                dataList = result.price_info
                val view = LayoutInflater.from(this@NovelNewDetailActivity).inflate(R.layout.layout_novel_reward, null)

                view.findViewById<TextView>(R.id.tv_novel_goto_charge).setOnClickListener {
                    startActivity(Intent(this@NovelNewDetailActivity, ChargeCentreActivity::class.java))
                }
                view.findViewById<ImageView>(R.id.imgv_close_reward).setOnClickListener {
                    if (commonButtonsDialog != null) {
                        commonButtonsDialog!!.dismiss()
                    }
                    // Closing clears the choice so the next dialog starts with no tier selected.
                    rewardPrice = ""
                }
                view.findViewById<Button>(R.id.btn_novel_reward).setOnClickListener {

                    // An empty rewardPrice means no reward tier has been picked in the grid yet.
                    if (rewardPrice.isNotEmpty()) {
                        HttpCall.service.rewardNovel(DesUtil.encrypt("$id"), DesUtil.encrypt(rewardPrice))
                                .compose(NetTransformer.transformer()).compose(ProgressTransformer<RewardResultBean>(this@NovelNewDetailActivity))
                                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                                .subscribe(object : HttpObserver<RewardResultBean>() {
                                    override fun success(result: RewardResultBean) {
                                        LogUtil.e(TAG, "rewardNovel result:$result")
                                        ToastUtil.getInstance().showToast("感谢萌萌哒的您的赏赐！")
                                        if (commonButtonsDialog != null) {
                                            commonButtonsDialog!!.dismiss()
                                        }
                                        // Cleared after a successful reward so a later dialog
                                        // cannot resend the old tier.
                                        rewardPrice = ""
                                    }

                                    override fun onError(e: Throwable) {
                                        ToastUtil.getInstance().showToast("出错了，请客观再来一次！")
                                    }
                                })
                    } else {
                        ToastUtil.getInstance().showToast("请选择您要打赏的书币")
                    }
                }

                // The span runs from the end of 账户余额 to the end of the balance, so only the number
                // is colored and 书币 keeps the default color.
                setTextColor(view.findViewById(R.id.tv_novel_reward), "账户余额" + result.user_money + "书币",
                        4, ("账户余额" + result.user_money).length, R.color.search_end)
                // Start 3 and end 5 cover only the two > characters after 去充值.
                setTextColor(view.findViewById(R.id.tv_novel_goto_charge), "去充值" + ">>",
                        3, "去充值".length + ">>".length, R.color.search_end)

                val adapter = NovelRewardAdapter(this@NovelNewDetailActivity, dataList, NovelRewardAdapter.ADAPTER_TYPE.TYPE1)
                view.findViewById<ExpandGridView>(R.id.eg_novel_reward).adapter = adapter
                view.findViewById<ExpandGridView>(R.id.eg_novel_reward).onItemClickListener = object : AdapterView.OnItemClickListener {
                    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                        // Marks the tapped tier in the adapter and records its value for the
                        // reward button.
                        adapter.setItemCheckedInPosition(position)
                        rewardPrice = dataList[position].value
                    }
                }

                // Each call replaces the reference with a new dialog, so the dismiss calls act on
                // the latest one.
                commonButtonsDialog = CommonButtonsDialog.Builder(this@NovelNewDetailActivity).setContentView(view).build()
                commonButtonsDialog!!.show()
            }

            override fun onError(e: Throwable) {
                LogUtil.e(TAG, "rewardNovelMoney onError:${e.message}")
                ToastUtil.getInstance().showToast("主人，出错了，请重试")

            }
        })
    }

    internal fun notifyCollectIv() {
        // Requires detailContent to be non-null; it is called only after the detail response or
        // the collect success has set it.
        iv_novel_new_collect.setImageResource(if (detailContent!!.iscollect == 1) R.mipmap.icon_detail_heart else R.mipmap.icon_detail_shoucang)
    }

    /**
     * 添加小圆点指示器
     */
    fun addIndicator(size: Int) {
        // Adds size dots of 10dp with a 5dp left gap between neighbours, and makes the first one
        // orange to match page 0 being shown.
        for (i in 0 until size) {
            var point = View(this)
            point.setBackgroundResource(R.drawable.shape_gray_circular_corners)
            val params = LinearLayout.LayoutParams(ConvertUtils.dp2px(10f), ConvertUtils.dp2px(10f))
            if (i != 0) {
                params.leftMargin = ConvertUtils.dp2px(5f)
            } else {
                point.setBackgroundResource(R.drawable.shape_orange_circular)
            }
            ll_novel_new_indicator.addView(point, params)
        }
    }

}
