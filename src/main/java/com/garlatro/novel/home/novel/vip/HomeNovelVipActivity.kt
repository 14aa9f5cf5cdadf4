/*
 * Shows a VIP page with a banner and three titled four-column grids, for novels, cartoons or audio
 * according to the "jumpType" intent extra. initCreate picks one of three requests. Each response
 * decodes as NovelVipBean and goes to onDetailDone, which fills the three titles and hands each
 * item list to setThreeAdapter. The banner comes from a separate homeNovel request made whatever
 * jumpType is. Every request is composed with bindToLifecycle(), and the grid click listeners read
 * the extra again at tap time rather than sharing a field.
 */
package com.garlatro.novel.home.novel.vip

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.gt.doubledisplay.http.rxjava.observable.NetTransformer
import com.garlatro.novel.BaseActivity
import com.garlatro.novel.R
import com.garlatro.novel.bean.netbean.HomeCarouselBean
import com.garlatro.novel.bean.netbean.NovelVipBean
import com.garlatro.novel.bean.netbean.NovelVipContentBean
import com.garlatro.novel.home.cartoon.CartoonDetailActivity
import com.garlatro.novel.home.novel.NovelNewDetailActivity
import com.garlatro.novel.home.novel.detail.NovelDetailActivity
import com.garlatro.novel.home.novel.search.HomeSearchActivity
import com.garlatro.novel.net.HttpCall
import com.garlatro.novel.rx.HttpObserver
import com.garlatro.novel.rx.transformer.ProgressTransformer
import com.garlatro.novel.utils.GlideImageLoader
import com.youth.banner.Banner

class HomeNovelVipActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_home_novel_vip
    }

    override fun getBarStyleNum(): Int {
        return BaseActivity.BAR_ORANGE
    }

    override fun initCreate() {
        setBarContent(View.OnClickListener { HomeSearchActivity.goSearchActivity(this@HomeNovelVipActivity) }, "", R.mipmap.ic_topic_search)
        // This is a local variable, not a field. Any exception while reading the extra leaves it
        // at 0, the novel VIP request.
        var jumpType = 0
        try {
            jumpType = intent.getIntExtra("jumpType", 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Values other than 0, 1 and 2 match no branch, so no list request is made and the three
        // grids get no adapters.
        when (jumpType) {
            0 -> {
                HttpCall.service.novelVip()
                        .compose(NetTransformer.transformer())
                        .compose(ProgressTransformer(this))
                        .compose(bindToLifecycle())
                        .subscribe(object : HttpObserver<NovelVipBean>() {
                            override fun success(result: NovelVipBean) {
                                onDetailDone(result)
                            }
                        })
            }
            1 -> {
                HttpCall.service.cartoonVip()
                        .compose(NetTransformer.transformer())
                        .compose(ProgressTransformer(this))
                        .compose(bindToLifecycle())
                        .subscribe(object : HttpObserver<NovelVipBean>() {
                            override fun success(result: NovelVipBean) {
                                onDetailDone(result)
                            }
                        })
            }
            2 -> {
                HttpCall.service.voiceVip()
                        .compose(NetTransformer.transformer())
                        .compose(ProgressTransformer(this))
                        .compose(bindToLifecycle())
                        .subscribe(object : HttpObserver<NovelVipBean>() {
                            override fun success(result: NovelVipBean) {
                                onDetailDone(result)
                            }
                        })
            }
        }
        // Called after whichever branch ran, including none, so the banner request is always made.
        getBanner()
    }

    /**
     * Rows are matched by number: items1 goes with title 1 and grid 1, and so on. Each call builds
     * a fresh adapter for each grid.
     */
    private fun onDetailDone(result: NovelVipBean) {
        findViewById<TextView>(R.id.tv_home_novel_vip_title_1).text = result.items1_title
        findViewById<TextView>(R.id.tv_home_novel_vip_title_2).text = result.items2_title
        findViewById<TextView>(R.id.tv_home_novel_vip_title_3).text = result.items3_title
        setThreeAdapter(findViewById(R.id.rv_home_novel_vip_content_1), result.items1)
        setThreeAdapter(findViewById(R.id.rv_home_novel_vip_content_2), result.items2)
        setThreeAdapter(findViewById(R.id.rv_home_novel_vip_content_3), result.items3)
    }

    private fun getBanner() {
        HttpCall.service.homeNovel()
                .compose(NetTransformer.transformer())
                .compose(bindToLifecycle())
                .subscribe(object : HttpObserver<HomeCarouselBean>() {
                    override fun success(result: HomeCarouselBean) {
                        // Only each carousel item's pic is kept, in the order the items arrive.
                        val list: MutableList<Any?> = ArrayList()
                        for (item in result.items) {
                            list.add(item.pic)
                        }
                        // With no pictures the banner is given no loader or images and is never
                        // started.
                        if (list.isEmpty()) return
                        findViewById<Banner>(R.id.banner_home_novel_vip).setImageLoader(GlideImageLoader())
                        findViewById<Banner>(R.id.banner_home_novel_vip).setImages(list)
                        findViewById<Banner>(R.id.banner_home_novel_vip).start()
                    }
                })
    }

    /**
     * 底部3排
     */
    private fun setThreeAdapter(rv: RecyclerView, data: ArrayList<NovelVipContentBean>) {
        // Four columns per row, filled vertically. For example, 10 items fill rows of 4, 4 and 2.
        rv.layoutManager = GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false)
        val adapter = HomeNovelVipAdapter(R.layout.item_home_novel_vip, data)
        rv.adapter = adapter
        // Each grid gets its own listener. The position i indexes that grid's own list, so
        // getNovelId looks the id up in the data passed for that grid.
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, i ->
            val novelId = (adapter as HomeNovelVipAdapter).getNovelId(i)
            // The detail screen follows this activity's jumpType, the kind its lists show.
            when (intent.getIntExtra("jumpType", 0)) {
                0 -> {
                    NovelNewDetailActivity.goDetailActivity(this@HomeNovelVipActivity, novelId)
                }
                1 -> {
                    CartoonDetailActivity.goDetailActivity(this@HomeNovelVipActivity, novelId)
                }
                2 -> {
                    // Audio (2) opens NovelDetailActivity, while novels (0) open
                    // NovelNewDetailActivity.
                    NovelDetailActivity.goDetailActivity(this@HomeNovelVipActivity, novelId)
                }
            }
        }

        /**解决这个recyclerView在scrollView中滑动卡顿问题 */
        rv.isNestedScrollingEnabled = false
    }

}
