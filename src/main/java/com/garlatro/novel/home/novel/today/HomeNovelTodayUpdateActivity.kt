/*
 * Shows one list of today's updates for novels, cartoons or audio titles, chosen by the "jumpType"
 * intent extra. initCreate stores that extra in jumpType and starts one of three requests. Each
 * request passes through NetTransformer and ProgressTransformer and ends in the shared httpResult
 * observer. On success the observer builds the adapter, attaches it to the list and installs a
 * click listener that reads jumpType again to pick the detail screen. jumpType must therefore be
 * set before the request starts, as initCreate does.
 */
package com.garlatro.novel.home.novel.today

import android.view.View
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.gt.doubledisplay.http.rxjava.observable.NetTransformer
import com.garlatro.novel.BaseActivity
import com.garlatro.novel.R
import com.garlatro.novel.bean.netbean.HomeNovelTodayUpdateBean
import com.garlatro.novel.home.cartoon.CartoonDetailActivity
import com.garlatro.novel.home.novel.HomeNovelTodayUpdateAdapter
import com.garlatro.novel.home.novel.NovelNewDetailActivity
import com.garlatro.novel.home.novel.detail.NovelDetailActivity
import com.garlatro.novel.home.novel.search.HomeSearchActivity
import com.garlatro.novel.net.HttpCall
import com.garlatro.novel.rx.HttpObserver
import com.garlatro.novel.rx.transformer.ProgressTransformer

class HomeNovelTodayUpdateActivity : BaseActivity() {

    /**
     * 0 means novel, 1 cartoon and 2 audio. Any other value is handled like 0, both when loading
     * and when opening a detail screen.
     */
    var jumpType = 0
    override fun getLayoutId(): Int {
        return R.layout.activity_home_novel_today_update
    }

    override fun getBarStyleNum(): Int {
        return BaseActivity.BAR_ORANGE
    }

    override fun initCreate() {
        setBarContent(View.OnClickListener { HomeSearchActivity.goSearchActivity(this@HomeNovelTodayUpdateActivity) }, "", R.mipmap.ic_topic_search)
        // A missing extra yields 0, so the novel list loads.
        jumpType = intent.getIntExtra("jumpType", 0)
        when (jumpType) {
            0 -> {
                setNovelTodayUpdate()
            }
            1 -> {
                setCartoonTodayUpdate()
            }
            2 -> {
                setVoiceTodayUpdate()
            }
            else -> {
                setNovelTodayUpdate()
            }
        }
    }

    /**
     * 小说
     */
    private fun setNovelTodayUpdate() {
        // All three loaders use the same transformer chain and observer, and only the service call
        // differs.
        HttpCall.service.homeNovelTodayUpdate()
                .compose(NetTransformer.transformer())
                .compose(ProgressTransformer(this))
                .subscribe(httpResult)
    }

    /**
     * 动漫
     */
    private fun setCartoonTodayUpdate() {
        HttpCall.service.homeCartoonTodayUpdate()
                .compose(NetTransformer.transformer())
                .compose(ProgressTransformer(this))
                .subscribe(httpResult)
    }

    /**
     * 有声
     */
    private fun setVoiceTodayUpdate() {
        HttpCall.service.homeVoiceTodayUpdate()
                .compose(NetTransformer.transformer())
                .compose(ProgressTransformer(this))
                .subscribe(httpResult)
    }

    /**
     * This observer is created with the activity, before initCreate runs, so whichever loader
     * initCreate picks can subscribe to this one instance.
     */
    val httpResult: HttpObserver<HomeNovelTodayUpdateBean> = object : HttpObserver<HomeNovelTodayUpdateBean>() {
        override fun success(result: HomeNovelTodayUpdateBean) {
            // An empty list returns before any adapter is created, so the list view gets no
            // adapter and no click handling.
            if (result.items.size == 0) return
            val adapter = HomeNovelTodayUpdateAdapter(R.layout.item_home_nove_today_update_activity, result.items)
            val rvHomeContentTodayUpdate = findViewById<RecyclerView>(R.id.rv_home_content_today_update)
            rvHomeContentTodayUpdate.adapter = adapter
            // The listener reads the jumpType field at tap time. For example, with jumpType 1,
            // tapping position 3 passes getNovelId(3) to CartoonDetailActivity.
            adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, i ->
                val novelId = (adapter as HomeNovelTodayUpdateAdapter).getNovelId(i)
                when (jumpType) {
                    0 -> {
                        NovelNewDetailActivity.goDetailActivity(this@HomeNovelTodayUpdateActivity, novelId)
                    }
                    1 -> {
                        CartoonDetailActivity.goDetailActivity(this@HomeNovelTodayUpdateActivity, novelId)
                    }
                    2 -> {
                        // Audio titles open NovelDetailActivity, while novels (0) and unknown
                        // values open NovelNewDetailActivity.
                        NovelDetailActivity.goDetailActivity(this@HomeNovelTodayUpdateActivity, novelId)
                    }
                    else -> {
                        NovelNewDetailActivity.goDetailActivity(this@HomeNovelTodayUpdateActivity, novelId)
                    }
                }
            }
        }
    }
}
