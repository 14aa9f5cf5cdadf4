/*
 * Shows one ranking list for novels, cartoons or voice books, chosen by the jumpType intent extra,
 * with four sort tabs. A tab change stores its index in typeIndex and reloads. getContent picks
 * the endpoint from jumpType and sends typeString[typeIndex] encrypted, with a progress indicator.
 * resultObserver then rebuilds the list and routes clicks to the detail screen for the same
 * jumpType. The tab titles and typeString must stay in the same order.
 */
package com.garlatro.novel.home.novel.ranking

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.gt.doubledisplay.http.rxjava.observable.NetTransformer
import com.garlatro.novel.BaseActivity
import com.garlatro.novel.R
import com.garlatro.novel.bean.netbean.HomeRankingBean
import com.garlatro.novel.home.cartoon.CartoonDetailActivity
import com.garlatro.novel.home.novel.NovelNewDetailActivity
import com.garlatro.novel.home.novel.detail.NovelDetailActivity
import com.garlatro.novel.home.novel.search.HomeSearchActivity
import com.garlatro.novel.net.HttpCall
import com.garlatro.novel.rx.HttpObserver
import com.garlatro.novel.rx.transformer.ProgressTransformer
import com.garlatro.novel.utils.DesUtil
import kotlinx.android.synthetic.main.activity_home_ranking.*

class HomeRankingActivity : BaseActivity() {
    // 0 is novel, 1 is cartoon and 2 is voice; any other value loads nothing and gives clicks no
    // target.
    var jumpType = 0
    override fun getBarStyleNum(): Int {
        return BAR_ORANGE
    }

    override fun initCreate() {
        // The bar's right button opens search.
        setBarContent(View.OnClickListener {  HomeSearchActivity.goSearchActivity(this) }, "", R.mipmap.ic_topic_search)
        jumpType = intent.getIntExtra("jumpType", 0)
        // The title order matches typeString, so tab index i selects key i.
        si_home_ranking.setTitleList(mutableListOf("人气值", "热门数", "收藏数", "评论数"))
        // The first load uses typeIndex 0, which is the "hots" key.
        getContent()
        // The tab index feeds typeString directly; the title argument is not used.
        si_home_ranking.selectedListener = { i, s ->
            typeIndex = i
            getContent()
        }
    }

    private fun getContent() {
        // For example, jumpType 1 with tab 2 sends the encrypted "likes" key to the cartoon
        // ranking endpoint.
        when (jumpType) {
        //小说
            0 -> HttpCall.service.homeNovelRanking(DesUtil.encrypt(typeString[typeIndex]))
                    .compose(NetTransformer.transformer<HomeRankingBean>())
                    .compose(ProgressTransformer(this@HomeRankingActivity))
                    .subscribe(resultObserver)
        //漫画
            1 ->
                HttpCall.service.homeCartoonRanking(DesUtil.encrypt(typeString[typeIndex]))
                        .compose(NetTransformer.transformer<HomeRankingBean>())
                        .compose(ProgressTransformer(this@HomeRankingActivity))
                        .subscribe(resultObserver)

        //语音
            2 -> HttpCall.service.homeVoiceRanking(DesUtil.encrypt(typeString[typeIndex]))
                    .compose(NetTransformer.transformer<HomeRankingBean>())
                    .compose(ProgressTransformer(this@HomeRankingActivity))
                    .subscribe(resultObserver)
        }
    }

    // Every response replaces the adapter and layout manager instead of updating the old list.
    val resultObserver = object : HttpObserver<HomeRankingBean>() {
        override fun success(result: HomeRankingBean) {
            adapter = HomeRankingAdapter(R.layout.item_home_ranking, result.items)
            rv_home_ranking.layoutManager = LinearLayoutManager(this@HomeRankingActivity)
            rv_home_ranking.adapter = adapter
            // The listener reads jumpType when clicked, and it matches the endpoint that filled
            // the list.
            adapter!!.setOnItemClickListener { adapter, view, i ->
                val rankingId = (adapter as HomeRankingAdapter).getRankingId(i)
                when (jumpType) {
                //小说
                    0 -> NovelNewDetailActivity.goDetailActivity(this@HomeRankingActivity, rankingId)
                //漫画
                    1 -> CartoonDetailActivity.goDetailActivity(this@HomeRankingActivity, rankingId)
                //语音
                    2 -> NovelDetailActivity.goDetailActivity(this@HomeRankingActivity, rankingId)
                }
            }
        }
    }
    // Null until the first successful load.
    var adapter: HomeRankingAdapter? = null
    private var typeIndex = 0
    // Server-side sort keys, indexed by tab position.
    private val typeString = mutableListOf("hots", "thermal", "likes", "comments")
    override fun getLayoutId(): Int {
        return R.layout.activity_home_ranking
    }
}
