/*
 * Shows a filterable, paged list of works of one kind. The kind comes from the classifyType extra,
 * and each of 0, 1 and 2 has its own list service and its own detail screen. One grid picks a
 * category, which is loaded from the server, and a second grid picks a sort key. A right-side
 * drawer holds pending tag, state and property choices, and these become the applied filters only
 * when OK is pressed. Every change of category, sort or filter restarts at page 1 and calls
 * requestNovelList, and updateList then either replaces or extends the shared novelDatas with the
 * result.
 */
package com.garlatro.novel.home.novel.classify

import android.content.Context
import android.content.Intent
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.gt.doubledisplay.http.rxjava.observable.NetTransformer
import com.garlatro.novel.BaseActivity
import com.garlatro.novel.R
import com.garlatro.novel.bean.netbean.NovelClassifyBean
import com.garlatro.novel.bean.netbean.NovelClassifyTagBean
import com.garlatro.novel.bean.netbean.NovelDetail
import com.garlatro.novel.home.cartoon.CartoonDetailActivity
import com.garlatro.novel.home.novel.NovelNewDetailActivity
import com.garlatro.novel.home.novel.detail.NovelDetailActivity
import com.garlatro.novel.net.HttpCall
import com.garlatro.novel.rx.HttpObserver
import com.garlatro.novel.rx.transformer.ProgressTransformer
import com.garlatro.novel.utils.DesUtil
import com.garlatro.novel.utils.LogUtil
import kotlinx.android.synthetic.main.activity_novel_classify.*
import kotlinx.android.synthetic.main.layout_red_or_orange_gradient_bar.*

class ClassifyActivity : BaseActivity(), View.OnClickListener, NovelClassifyAdapter.OnItemClickListener {
    val TAG = "ClassifyActivity"

    lateinit var novelTagAdapter: NovelClassifyTagAdapter

    lateinit var novelRankAdapter: NovelClassifyTagAdapter

    private val HOT = "hots"

    private val THERMAL = "thermal"

    private val LIKES = "likes"

    private val COMMENTS = "comments"

    // Chosen by the caller through goToClassifyActivity. The values 0, 1 and 2 each pick a list
    // service in requestNovelList and a detail screen in onItemClick, and any other value leaves
    // both doing nothing.
    var classifyType = 0

    // Its id goes to the server as the type argument of every list request, and it always holds
    // one of the four entries in rankDatas.
    lateinit var selectedRankBean: NovelClassifyTagBean

    lateinit var tagDatas: ArrayList<NovelClassifyTagBean>

    lateinit var rankDatas: ArrayList<NovelClassifyTagBean>

    // A fresh load replaces it with the result's list, and load more appends to it. It is handed
    // to the adapter after each response, so the adapter and this field point to the same list.
    lateinit var novelDatas: ArrayList<NovelDetail>

    lateinit var novelClassifyAdapter: NovelClassifyAdapter

    // iswz, isfw, islong and tag hold the applied filters sent with each request. They start
    // empty, but setSelectCondition in initCreate sets them to the drawer defaults before any
    // request: iswz "0", isfw "0", islong "0" and tag "".
    var iswz = ""

    var isfw = ""
    var islong = ""


    // Category id sent with each request. It starts as "0", which is also the id of the "全部" entry
    // prepended to the category list.
    var cateids = ""

    // Kept as a string because it is sent as one, and updateList overwrites it with the page the
    // server reports.
    var currentPage = "1"
    var tag = ""

    lateinit var rdTagData: ArrayList<NovelClassifyTagBean>

    lateinit var rdNovelStateData: ArrayList<NovelClassifyTagBean>

    lateinit var rdNovelPropertyData: ArrayList<NovelClassifyTagBean>

    var actionBarDrawerToggle: ActionBarDrawerToggle? = null

    lateinit var rdNovelTagAdapter: NovelClassifyDrawerAdapter

    lateinit var rdNovelStateAdapter: NovelClassifyDrawerAdapter

    lateinit var rdNovelFreeAdapter: NovelClassifyDrawerAdapter

    // rdSelectTag, rdSelectProperty and rdSelectState hold the pending drawer choices, and they
    // reach a request only when setSelectCondition copies them.
    lateinit var rdSelectTag: String

    // No drawer group sets a length, so islong is always "0".
    val rdSelectLength = "0"

    lateinit var rdSelectProperty: String

    lateinit var rdSelectState: String


    companion object {
        fun goToClassifyActivity(context: Context, classifyType: Int) {
            val intent = Intent(context, ClassifyActivity::class.java)
            intent.putExtra("classifyType", classifyType)
            context.startActivity(intent)
        }
    }


    // Casts the clicked item to NovelDetail and opens the detail screen that matches classifyType,
    // passing its id as an Int. An id that is not numeric makes toInt throw.
    override fun onItemClick(view: View, position: Int, any: Any) {

        when (classifyType) {
            0 -> {
                NovelNewDetailActivity.goDetailActivity(this@ClassifyActivity, (any as NovelDetail).id.toInt())
            }
            1 -> {
                CartoonDetailActivity.goDetailActivity(this@ClassifyActivity, (any as NovelDetail).id.toInt())
            }
            2 -> {
                NovelDetailActivity.goDetailActivity(this@ClassifyActivity, (any as NovelDetail).id.toInt())
            }
        }
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            // Clearing the flag first makes a close through this button count as a cancel in
            // onDrawerClosed.
            tv_bar_red_orange_right_text.id -> {
                isUserClickOk = false
                toggleRightDrawerLayout()
            }
            // Puts both the check marks and the pending choices back to their defaults, but leaves
            // the drawer open and the applied filters unchanged.
            tv_novel_classify_reset.id -> {
                onResetCondition()
                resetRdData()
            }
            tv_novel_classify_ok.id -> {
                onOkClick()
            }
        }
    }

    override fun initCreate() {
        classifyType = intent.getIntExtra("classifyType", 0)
        setBarContent(this, "筛选")
        tagDatas = arrayListOf()
        cateids = "0"
        selectedRankBean = NovelClassifyTagBean(HOT, "人气值")
        novelTagAdapter = NovelClassifyTagAdapter(this, tagDatas)
        gl_novel_classify_icon.adapter = novelTagAdapter
        gl_novel_classify_icon.setOnItemClickListener { parent, view, position, id -> onTagSelected(position) }
        // The request runs asynchronously. Its success selects the first category, and that
        // selection makes the first list request, so no list loads until this call succeeds.
        requestClassifyTag()
        rankDatas = arrayListOf()
        rankDatas.add(NovelClassifyTagBean(HOT, "人气值"))
        rankDatas.add(NovelClassifyTagBean(THERMAL, "热门指数"))
        rankDatas.add(NovelClassifyTagBean(LIKES, "收藏数"))
        rankDatas.add(NovelClassifyTagBean(COMMENTS, "评论数"))
        novelRankAdapter = NovelClassifyTagAdapter(this, rankDatas)
        gl_novel_classify_second.adapter = novelRankAdapter
        gl_novel_classify_second.setOnItemClickListener { parent, view, position, id -> onRankSelected(position) }
        // Checks the first sort entry so the grid matches selectedRankBean, which starts at the
        // same entry.
        novelRankAdapter.setItemCheckedInPosition(0)
        selectedRankBean = rankDatas.get(0)
        novelRankAdapter.notifyDataSetChanged()
        novelDatas = arrayListOf()
        novelClassifyAdapter = NovelClassifyAdapter(this, novelDatas)
        rlv_novel_classify_novel_list.layoutManager = LinearLayoutManager(this)
        rlv_novel_classify_novel_list.adapter = novelClassifyAdapter
        novelClassifyAdapter.onItemClickListener = this

        // Pull to refresh goes back to page 1 with the applied filters. The list is emptied at
        // once, so old items disappear before the response arrives.
        srl_novel_classify_novel_list.setOnRefreshListener {
            currentPage = "1"
            novelDatas.clear()
            novelClassifyAdapter.notifyDataSetChanged()
            requestNovelList(false, selectedRankBean.id, iswz, isfw, islong, cateids, currentPage, tag)
        }
        srl_novel_classify_novel_list.setOnLoadMoreListener {
            // Works out the next page from the current one, so "3" becomes 4. If currentPage can't
            // be parsed, page stays 0 and currentPage is kept, so the same page is requested
            // again.
            var page = 0
            try {
                page = currentPage.toInt()
                page++
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (page > 0) {
                currentPage = page.toString()
            }
            requestNovelList(true, selectedRankBean.id, iswz, isfw, islong, cateids, currentPage, tag)
        }
        // Order matters. resetRdData reads index 0 of the lists that initRightDrawerData builds,
        // and setSelectCondition reads the lateinit rdSelect* values that resetRdData sets. Any
        // other order throws UninitializedPropertyAccessException. The drawer is filled here too,
        // so that a swipe from the edge opens it ready to use.
        initRightDrawerData()
        initRightDrawerLayout()
        resetRdData()
        setSelectCondition()

        drawer_layout.setDrawerShadow(resources.getDrawable(R.color.dark_gray), GravityCompat.END)

        // The toggle only listens to the drawer; the actionBarDrawerToggle property is left unset
        val drawerToggle = object : ActionBarDrawerToggle(this, drawer_layout, R.string.title_home, R.string.title_home) {
            override fun onDrawerOpened(drawerView: View) {
                LogUtil.w(TAG, "onDrawerOpened")
            }

            override fun onDrawerClosed(drawerView: View) {
                LogUtil.w(TAG, "onDrawerClosed:${isUserClickOk}")
                // A close without OK (swipe, back, bar button) drops the pending choices and their
                // checks back to the defaults. The applied filters are untouched because only
                // setSelectCondition copies them.
                if (!isUserClickOk) {
                    onResetCondition()
                    resetRdData()
                }
                // Cleared after every close, so the next close counts as a cancel unless OK sets
                // the flag again.
                isUserClickOk = false
            }
        }
        drawerToggle.syncState()
        drawer_layout.addDrawerListener(drawerToggle)
    }

    // Builds a fresh adapter for each drawer group and wires its item clicks to store a pending
    // choice. It runs from initCreate and again on every open from the bar button, and it ends by
    // restoring the defaults.
    private fun initRightDrawerLayout() {
        rdNovelTagAdapter = NovelClassifyDrawerAdapter(this, rdTagData)
        rv_novel_classify_work_tag.adapter = rdNovelTagAdapter
        rv_novel_classify_work_tag.setOnItemClickListener { parent, view, position, id ->
            rdNovelTagAdapter.setItemCheckedInPosition(position)
            // All the tag entries share id "0", so the name is the only value that tells them
            // apart, and the name is what gets sent as tag.
            rdSelectTag = rdTagData.get(position).name

        }

        rdNovelStateAdapter = NovelClassifyDrawerAdapter(this, rdNovelStateData)
        rv_novel_classify_work_state.adapter = rdNovelStateAdapter
        rv_novel_classify_work_state.setOnItemClickListener { parent, view, position, id ->
            rdNovelStateAdapter.setItemCheckedInPosition(position)
            // The state and property groups store the entry's id: "1" for 连载中, "2" for 已完结 and "0"
            // for 全部, for example.
            rdSelectState = rdNovelStateData.get(position).id

        }

        rdNovelFreeAdapter = NovelClassifyDrawerAdapter(this, rdNovelPropertyData)
        rv_novel_classify_work_free.adapter = rdNovelFreeAdapter
        rv_novel_classify_work_free.setOnItemClickListener { parent, view, position, id ->
            rdNovelFreeAdapter.setItemCheckedInPosition(position)
            rdSelectProperty = rdNovelPropertyData.get(position).id

        }
        onResetCondition()
        resetRdData()
        tv_novel_classify_reset.setOnClickListener(this)
        tv_novel_classify_ok.setOnClickListener(this)
    }

    // True only between an OK press and the next onDrawerClosed. onDrawerClosed checks it to
    // decide whether to keep or drop the pending choices.
    var isUserClickOk = false
    // Sets the flag before closing, so onDrawerClosed, which fires once the drawer has closed,
    // keeps the choices. The filters are copied before the request so that the request sends them.
    private fun onOkClick() {
        isUserClickOk = true
        setSelectCondition()
        drawer_layout.closeDrawer(GravityCompat.END)
        currentPage = "1"
        requestNovelList(false, selectedRankBean.id, iswz, isfw, islong, cateids, currentPage, tag)
    }

    // Copies the pending drawer choices into the applied filter fields, and islong always gets
    // "0".
    private fun setSelectCondition() {
        tag = rdSelectTag
        islong = rdSelectLength
        isfw = rdSelectProperty
        iswz = rdSelectState
    }

    // Changes only the check marks. Passing -1 leaves no tag checked, and passing 0 checks the
    // first state and property entries. resetRdData resets the pending values separately, which is
    // why every caller pairs the two.
    private fun onResetCondition() {
        rdNovelTagAdapter.setItemCheckedInPosition(-1)
        rdNovelStateAdapter.setItemCheckedInPosition(0)
        rdNovelFreeAdapter.setItemCheckedInPosition(0)
    }

    private fun resetRdData() {
        // The state and property groups default to their first entry, "全部". The tag group has
        // no such entry, so it defaults to no tag and none is checked.
        rdSelectTag = ""
        rdSelectProperty = rdNovelPropertyData[0].id
        rdSelectState = rdNovelStateData[0].id
    }

    // Fills the three drawer lists with fixed entries. resetRdData relies on the state list and
    // the property list each having an entry at index 0.
    private fun initRightDrawerData() {
        rdTagData = arrayListOf()
        rdTagData.add(NovelClassifyTagBean("0", "战斗"))
        rdTagData.add(NovelClassifyTagBean("0", "异世界"))
        rdTagData.add(NovelClassifyTagBean("0", "恋爱"))
        rdTagData.add(NovelClassifyTagBean("0", "冒险"))
        rdTagData.add(NovelClassifyTagBean("0", "后宫"))
        rdTagData.add(NovelClassifyTagBean("0", "脑洞"))
        rdTagData.add(NovelClassifyTagBean("0", "热血"))
        rdTagData.add(NovelClassifyTagBean("0", "现实"))
        rdTagData.add(NovelClassifyTagBean("0", "无敌"))
        rdTagData.add(NovelClassifyTagBean("0", "日常"))
        rdTagData.add(NovelClassifyTagBean("0", "搞笑"))
        rdTagData.add(NovelClassifyTagBean("0", "治愈"))
        rdTagData.add(NovelClassifyTagBean("0", "重生"))
        rdTagData.add(NovelClassifyTagBean("0", "战争"))
        rdTagData.add(NovelClassifyTagBean("0", "致郁"))
        rdTagData.add(NovelClassifyTagBean("0", "百合"))
        rdTagData.add(NovelClassifyTagBean("0", "变身"))
        rdTagData.add(NovelClassifyTagBean("0", "系统"))
        rdTagData.add(NovelClassifyTagBean("0", "末日"))
        rdTagData.add(NovelClassifyTagBean("0", "纯爱"))
        rdTagData.add(NovelClassifyTagBean("0", "西幻"))
        rdTagData.add(NovelClassifyTagBean("0", "伪娘"))
        rdTagData.add(NovelClassifyTagBean("0", "仙侠"))
        rdTagData.add(NovelClassifyTagBean("0", "魔王勇者"))
        rdTagData.add(NovelClassifyTagBean("0", "神话"))
        rdTagData.add(NovelClassifyTagBean("0", "嫁人"))
        rdTagData.add(NovelClassifyTagBean("0", "机甲"))
        rdTagData.add(NovelClassifyTagBean("0", "推理"))
        rdTagData.add(NovelClassifyTagBean("0", "惊悚"))
        rdTagData.add(NovelClassifyTagBean("0", "历史"))
        rdTagData.add(NovelClassifyTagBean("0", "养成"))
        rdTagData.add(NovelClassifyTagBean("0", "无限流"))
        rdTagData.add(NovelClassifyTagBean("0", "数据"))
        rdTagData.add(NovelClassifyTagBean("0", "武侠"))
        rdTagData.add(NovelClassifyTagBean("0", "超级英雄"))
        rdTagData.add(NovelClassifyTagBean("0", "童话"))
        rdTagData.add(NovelClassifyTagBean("0", "种田"))
        rdTagData.add(NovelClassifyTagBean("0", "蒸朋"))
        rdTagData.add(NovelClassifyTagBean("0", "运动"))


        rdNovelStateData = arrayListOf()
        rdNovelStateData.add(NovelClassifyTagBean("0", "全部"))
        rdNovelStateData.add(NovelClassifyTagBean("1", "连载中"))
        rdNovelStateData.add(NovelClassifyTagBean("2", "已完结"))

        rdNovelPropertyData = arrayListOf()
        rdNovelPropertyData.add(NovelClassifyTagBean("0", "全部"))
        rdNovelPropertyData.add(NovelClassifyTagBean("1", "付费"))
        rdNovelPropertyData.add(NovelClassifyTagBean("2", "免费"))

    }

    // When actionBarDrawerToggle is null, the ?. call yields null, which does not equal true, so
    // the item falls through to the superclass.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (actionBarDrawerToggle?.onOptionsItemSelected(item) == true) {
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    // Opening unlocks the end drawer. Closing from here first drops the pending choices, and
    // onDrawerClosed resets them again because the caller cleared isUserClickOk.
    private fun toggleRightDrawerLayout() {
        if (!drawer_layout.isDrawerOpen(GravityCompat.END)) {
            drawer_layout.openDrawer(GravityCompat.END)
            drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.END)
            // Runs on every open, so the drawer adapters are rebuilt and every group goes back to
            // its default each time the drawer opens from the bar button.
            initRightDrawerLayout()
        } else {
            resetRdData()
            drawer_layout.closeDrawer(GravityCompat.END)
        }
    }

    override fun getBarStyleNum(): Int {
        return BAR_ORANGE
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_novel_classify
    }

    // Changes only the sort key, keeping the category and filters, and reloads from page 1.
    private fun onRankSelected(pos: Int) {
        novelRankAdapter.setItemCheckedInPosition(pos)
        selectedRankBean = rankDatas.get(pos)
        novelRankAdapter.notifyDataSetChanged()
        currentPage = "1"
        requestNovelList(false, selectedRankBean.id, iswz, isfw, islong, cateids, currentPage, tag)
    }

    // The bound check leaves cateids unchanged for a position past the loaded tags, but the
    // request is still made with page 1.
    private fun onTagSelected(pos: Int) {
        novelTagAdapter.setItemCheckedInPosition(pos)
        novelTagAdapter.notifyDataSetChanged()
        if (pos <= tagDatas.size - 1)
            cateids = tagDatas.get(pos).id
        currentPage = "1"
        requestNovelList(false, selectedRankBean.id, iswz, isfw, islong, cateids, currentPage, tag)
    }

    // The parameters shadow the fields of the same names, and every caller passes those fields.
    // Each value goes through DesUtil.encrypt before the call. Only success is overridden, so
    // updateList, and with it finishRefresh and finishLoadMore, runs only when a request succeeds.
    private fun requestNovelList(isLoadMore: Boolean, type: String, iswz: String, isfw: String, islong: String, cateids: String, page: String, tag: String) {
        LogUtil.d("------>requestNovelList,isLoadMore${isLoadMore},type:" + type + ",iswz:" + iswz + ",isfw:" + isfw + ",islong:" + islong + ",cateids:" + cateids + ",page:" + page + ",tag:" + tag)
        when (classifyType) {
            0 -> {
                HttpCall.service.novelClassify(DesUtil.encrypt(type), DesUtil.encrypt(iswz), DesUtil.encrypt(isfw), DesUtil.encrypt(islong), DesUtil.encrypt(cateids), DesUtil.encrypt(page), DesUtil.encrypt(tag))
                        .compose(NetTransformer.transformer())
                        .compose(ProgressTransformer(this))
                        .compose(bindToLifecycle())
                        .subscribe(object : HttpObserver<NovelClassifyBean>() {
                            override fun success(result: NovelClassifyBean) {
                                updateList(isLoadMore, result)
                            }
                        })
            }
            1 -> {
                HttpCall.service.cartoonClassify(DesUtil.encrypt(type), DesUtil.encrypt(iswz), DesUtil.encrypt(isfw), DesUtil.encrypt(islong), DesUtil.encrypt(cateids), DesUtil.encrypt(page), DesUtil.encrypt(tag))
                        .compose(NetTransformer.transformer())
                        .compose(ProgressTransformer(this))
                        .compose(bindToLifecycle())
                        .subscribe(object : HttpObserver<NovelClassifyBean>() {
                            override fun success(result: NovelClassifyBean) {
                                updateList(isLoadMore, result)

                            }
                        })
            }
            2 -> {
                HttpCall.service.audioClassify(DesUtil.encrypt(type), DesUtil.encrypt(iswz), DesUtil.encrypt(isfw), DesUtil.encrypt(islong), DesUtil.encrypt(cateids), DesUtil.encrypt(page), DesUtil.encrypt(tag))
                        .compose(NetTransformer.transformer())
                        .compose(ProgressTransformer(this))
                        .compose(bindToLifecycle())
                        .subscribe(object : HttpObserver<NovelClassifyBean>() {
                            override fun success(result: NovelClassifyBean) {

                                updateList(isLoadMore, result)

                            }
                        })
            }
        }

    }

    // A fresh load replaces novelDatas with the result's list, and a load more appends to it, so
    // 20 items from page 1 plus 20 from page 2 leave 40. Both the refresh and load-more indicators
    // are finished, whichever one started the call.
    private fun updateList(loadMore: Boolean, result: NovelClassifyBean) {
        if (!loadMore) {
            novelDatas = result.items
        } else {
            novelDatas.addAll(result.items)
        }
        LogUtil.d("requestNovelList data: ${novelDatas.size}")
        novelClassifyAdapter.datas = novelDatas
        currentPage = result.page
        novelClassifyAdapter.notifyDataSetChanged()
        srl_novel_classify_novel_list.finishRefresh()
        srl_novel_classify_novel_list.finishLoadMore()
    }


    // "全部" with id "0" is inserted at index 0 of the server's list, so each later grid position is
    // one past its index in that list. Selecting position 0 then starts the first list request.
    private fun requestClassifyTag() {
        HttpCall.service.novelClassifyTag()
                .compose(NetTransformer.transformer())
                .compose(ProgressTransformer(this))
                .compose(bindToLifecycle())
                .subscribe(object : HttpObserver<ArrayList<NovelClassifyTagBean>>() {
                    override fun success(result: ArrayList<NovelClassifyTagBean>) {
                        tagDatas = result
                        tagDatas.add(0, NovelClassifyTagBean("0", "全部"))
                        novelTagAdapter.datas = tagDatas
                        novelTagAdapter.notifyDataSetChanged()
                        onTagSelected(0)

                    }
                })
    }
}
