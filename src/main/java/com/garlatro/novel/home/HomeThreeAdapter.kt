/*
 * Shows home sections, each binding a title, a "more" link and a nested list of the section's
 * entries, and routes clicks from those nested lists to a detail screen. convert picks the nested
 * layout per row: the last row gets a vertical list, and other rows get a grid whose column count
 * depends on region_id parity, row position and userType. The adapter registers itself as the
 * click listener of every nested adapter, so onItemClick receives their clicks and checks login
 * before opening anything. userType decides both the detail screen that opens and the classify
 * type passed to ClassifyActivity.
 */
package com.garlatro.novel.home

import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cy.cyflowlayoutlibrary.FlowLayout
import com.cy.cyflowlayoutlibrary.FlowLayoutAdapter
import com.garlatro.novel.MyApplication
import com.garlatro.novel.R
import com.garlatro.novel.bean.netbean.HomeThreeContentContentBean
import com.garlatro.novel.home.cartoon.CartoonDetailActivity
import com.garlatro.novel.home.novel.HomeContentTypeAdapter
import com.garlatro.novel.home.novel.NovelNewDetailActivity
import com.garlatro.novel.home.novel.classify.ClassifyActivity
import com.garlatro.novel.home.novel.detail.NovelDetailActivity
import com.garlatro.novel.membership.commonui.LoginActivity
import com.garlatro.novel.utils.ToastUtil

class HomeThreeAdapter(layoutResId: Int, data: List<HomeThreeContentContentBean>, val userType: Int, val size: Int) :
    BaseQuickAdapter<HomeThreeContentContentBean, BaseViewHolder>(layoutResId, data),
    BaseQuickAdapter.OnItemClickListener {
    /**
     * Kept across binds so the tag flow layout is built only on the first bind that reaches that
     * branch.
     */
    private var flowLayoutAdapter: FlowLayoutAdapter<String>? = null

    /**
     * position belongs to the nested adapter that fired the click, not to this adapter.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // Logged-out users are sent to login and never reach the item lookup below.
        if (!MyApplication.INSTANCE.isLogin) {
            ToastUtil.getInstance().showToast(mContext.resources.getString(R.string.login_first))
            gotoLoginAct()
            return
        }
        var id = 0
        if (adapter is HomeThreeLinearAdapter) {
            val item = adapter.getItem(position)
            id = item!!.id.toInt()
        } else if (adapter is HomeContentTypeAdapter) {
            val item = adapter.getItem(position)
            id = item!!.id.toInt()
        }
        // id stays 0 when the clicking adapter is neither nested type, and an item whose id is 0
        // is also treated as nothing to open.
        if (id == 0) {
            return
        }
        // userType 1, 2 and 3 each open a different detail screen; any other value opens nothing.
        when (userType) {
            1 -> {
                CartoonDetailActivity.goDetailActivity(mContext, id)
            }
            2 -> {
                NovelNewDetailActivity.goDetailActivity(mContext, id)
            }
            3 -> {
                NovelDetailActivity.goDetailActivity(mContext, id)
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: HomeThreeContentContentBean) {
        helper.setText(R.id.tv_home_three_title, item.region_name)
        helper.getView<View>(R.id.ll_home_three_more).setOnClickListener { gotoClassifyAct(userType) }
        val recyclerView: RecyclerView = helper.getView<RecyclerView>(R.id.rv_home_three_content)
        // The check compares by identity: a holder recycled for a different section carries
        // another list object and is rebuilt, while a rebind with the same list keeps its adapter.
        if (recyclerView.getAdapter() == null || (recyclerView.getAdapter() as BaseQuickAdapter<*, *>).data !== item.list) {
            recyclerView.setNestedScrollingEnabled(false)
            recyclerView.setHasFixedSize(true)
            // Example with size 5: the row at position 4 always gets the vertical list, whatever
            // its region_id.
            if (helper.getLayoutPosition() == size - 1) {
                recyclerView.setLayoutManager(LinearLayoutManager(mContext))
                val adapter = HomeThreeLinearAdapter(R.layout.item_home_nove_today_update, item.list)
                adapter.setOnItemClickListener(this)
                recyclerView.setAdapter(adapter)
            } else if (item.region_id % 2 == 0) {
                recyclerView.setLayoutManager(GridLayoutManager(mContext, 4, GridLayoutManager.VERTICAL, false))
                val adapter = HomeContentTypeAdapter(R.layout.item_home_content_type, item.list)
                adapter.setOnItemClickListener(this)
                recyclerView.setAdapter(adapter)
            } else {
                // Example: with userType 2, position 0 and odd region_id 3 the grid has 4 columns;
                // position 1 with region_id 5 gets 3.
                val spanCount: Int =
                    if (2 == userType && helper.getLayoutPosition() == 0) 4 else 3
                recyclerView.setLayoutManager(GridLayoutManager(mContext, spanCount, GridLayoutManager.VERTICAL, false))
                val adapter = HomeContentTypeAdapter(R.layout.item_home_content_type, item.list)
                adapter.setOnItemClickListener(this)
                if (2 == userType) {
                    val tagData = listOf(
                        "冒险",
                        "异世界",
                        "致郁",
                        "系统",
                        "治愈",
                        "重生",
                        "无敌",
                        "搞笑",
                        "百合",
                        "战斗"
                    )
                    val layout_hot_tag_container: RelativeLayout =
                        helper.getView<RelativeLayout>(R.id.layout_hot_tag_container)
                    // The container is made visible only on the bind that creates the flow
                    // adapter; every later bind that reaches this branch hides it.
                    if (flowLayoutAdapter == null) {
                        flowLayoutAdapter =
                            object : FlowLayoutAdapter<String>(tagData) {
                                override fun bindDataToView(
                                    holder: ViewHolder,
                                    position: Int,
                                    bean: String
                                ) {
                                    holder.setText(R.id.tv_novel_hot_tag, bean)
                                }

                                override fun getItemLayoutID(position: Int, bean: String): Int {
                                    return R.layout.item_red_text_border_tv
                                }

                                // Every tag opens classify with type 0, whichever tag was tapped.
                                override fun onItemClick(position: Int, bean: String) {
                                    ClassifyActivity.goToClassifyActivity(mContext, 0)
                                }
                            }
                        val flowLayout: FlowLayout =
                            layout_hot_tag_container.findViewById<FlowLayout>(R.id.fl_home_hot_tag)
                        flowLayout.setAdapter(flowLayoutAdapter)
                        helper.setVisible(R.id.layout_hot_tag_container, true)
                    } else {
                        helper.setGone(R.id.layout_hot_tag_container, false)
                    }
                }
                recyclerView.setAdapter(adapter)
            }
        }
    }

    /**
     * Opens login from whatever activity MyApplication tracks as current, then clears stored user
     * data.
     */
    protected fun gotoLoginAct() {
        val intent = Intent(MyApplication.currentActivity, LoginActivity::class.java)
        MyApplication.currentActivity?.startActivity(intent)
        MyApplication.INSTANCE.deleteUserInfo()
    }

    /**
     * Maps userType 1 to 1, 2 to 0 and 3 to 2; any other value falls back to 0.
     */
    fun gotoClassifyAct(userType: Int) {
        var classifyType = 0
        when (userType) {
            1 -> {
                classifyType = 1
            }
            2 -> {
                classifyType = 0
            }
            3 -> {
                classifyType = 2
            }
        }
        ClassifyActivity.goToClassifyActivity(mContext, classifyType)
    }
}
