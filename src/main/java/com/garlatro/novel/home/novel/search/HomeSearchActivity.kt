/*
 * Runs a search screen with four tabs (novel, cartoon, audiobook, video) that share one keyword
 * field. The keyboard's search action, a tap on a history chip and a tab change all call
 * showSearch with the current searchType. Each tab position maps to a request code (2, 1, 3 or
 * VIDEO_SEARCH_ID), and showSearch uses that code to pick one of two result lists. Keywords
 * submitted from the keyboard are stored in the local search-record table. refreshHistory reloads
 * up to 20 rows from there into the flow layout on the view switcher's first page, and results
 * appear on its second page.
 */
package com.garlatro.novel.home.novel.search

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cy.cyflowlayoutlibrary.FlowLayout
import com.cy.cyflowlayoutlibrary.FlowLayoutAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gt.doubledisplay.http.rxjava.observable.NetTransformer
import com.garlatro.novel.BaseActivity
import com.garlatro.novel.MyApplication
import com.garlatro.novel.R
import com.garlatro.novel.bean.netbean.HomeSearchBean
import com.garlatro.novel.bean.netbean.HomeVideoBean
import com.garlatro.novel.database.table.SearchRecordTable
import com.garlatro.novel.home.cartoon.CartoonDetailActivity
import com.garlatro.novel.home.novel.NovelNewDetailActivity
import com.garlatro.novel.home.novel.detail.NovelDetailActivity
import com.garlatro.novel.home.video.HomeVideoAdapter
import com.garlatro.novel.home.video.VideoDetailActivity
import com.garlatro.novel.membership.commonui.LoginActivity
import com.garlatro.novel.net.HttpCall
import com.garlatro.novel.rx.HttpObserver
import com.garlatro.novel.rx.transformer.ProgressTransformer
import com.garlatro.novel.utils.DesUtil
import com.garlatro.novel.utils.ToastUtil
import com.garlatro.novel.widgets.SimpleIndicator

class HomeSearchActivity : BaseActivity() {

    /**
     * 搜索历史
     */
    private lateinit var searchHistory: List<String>
    /**
     * Built by the first refreshHistory call and attached to the flow layout. Later calls only
     * swap its data with clearAddAll, so it stays null until initCreate runs.
     */
    private var flowLayoutAdapter: FlowLayoutAdapter<String>? = null
    /**
     * Tab positions 0 to 3 map to searchType codes 2, 1, 3 and VIDEO_SEARCH_ID in both initCreate
     * and the selection listener, so reordering these titles means changing both mappings.
     */
    private val vpTitle = mutableListOf("小说", "漫画", "听书", "视频")
    /**
     * Request code for the video tab. showSearch sends it to videoSearch, while homeSearch only
     * receives codes 1, 2 and 3.
     */
    private val VIDEO_SEARCH_ID = 9

    companion object {
        /**
         * @param searchType 搜索类型：1：漫画，2：小说，3：听书
         */
        fun goSearchActivity(context : Context, searchType: Int) {
            // The extra key must match the one read in initCreate. A code of 9 opens the video
            // tab. Any code outside 1, 2, 3 and 9 leaves the first tab selected, but showSearch
            // then does nothing for it.
            val intent = Intent(context , HomeSearchActivity::class.java)
            intent.putExtra( "searchType" , searchType)
            context.startActivity(intent)
        }

        /**
         * Without the extra, initCreate falls back to 2, so the novel tab opens.
         */
        fun goSearchActivity(context: Context) {
            val intent = Intent(context, HomeSearchActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Type code used by the next search. It is set from the intent in initCreate and from the tab
     * listener, and read by the keyboard and history-chip paths.
     */
    private var searchType = 2

    /**
     * The type of the search that last filled the novel, cartoon and audiobook list.
     */
    private var resultType = 2

    override fun getLayoutId(): Int {
        return R.layout.activity_home_search
    }

    override fun initCreate() {
        searchType = intent.getIntExtra("searchType", 2)
        var selectedIndex = 0
        // Example: searchType 3 gives selectedIndex 2, the audiobook tab, while any unknown code
        // keeps index 0.
        when (searchType) {
            1 -> selectedIndex = 1
            3 -> selectedIndex = 2
            2 -> selectedIndex = 0
            VIDEO_SEARCH_ID -> selectedIndex = 3
        }
        // The tab is selected before the selection listener is attached below, so this does not
        // start a search.
        findViewById<SimpleIndicator>(R.id.si_home_search).setCurrentItem(selectedIndex)
        // Fills the history page before any listener is attached, and creates flowLayoutAdapter so
        // later refreshes only replace its data.
        refreshHistory()
        findViewById<EditText>(R.id.et_home_novel_search)
                .setOnEditorActionListener(object : TextView.OnEditorActionListener {
                    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            // Hides the keyboard with the focused view's window token before the
                            // switcher moves to the results page.
                            imm.hideSoftInputFromWindow(currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                            // Page 1 of the switcher holds the result lists, and page 0 holds the
                            // history.
                            findViewById<ViewSwitcher>(R.id.vs_home_search).setDisplayedChild(1)
                            showSearch(searchType)
                            //保存搜索记录
                            MyApplication.INSTANCE.novelDatabase!!.searchRecordDao()
                                    .insertRecord(SearchRecordTable(findViewById<EditText>(R.id.et_home_novel_search).text.toString()));
                            // Reloads the history so the keyword just saved shows up as a chip.
                            refreshHistory()
                            // Returning true consumes the search action. Other editor actions
                            // return false and keep their default handling.
                            return true;
                        }
                        return false;
                    }
                })
        findViewById<EditText>(R.id.et_home_novel_search)
                .addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {

                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        // Emptying the field, by typing or with the delete icon, returns to the
                        // history page and hides the icon. The result lists keep their contents.
                        if (s.isNullOrEmpty()) {
                            findViewById<ViewSwitcher>(R.id.vs_home_search).setDisplayedChild(0)
                            findViewById<ImageView>(R.id.iv_home_search_delete).visibility = View.INVISIBLE
                        } else {
                            findViewById<ImageView>(R.id.iv_home_search_delete).visibility = View.VISIBLE
                        }
                    }

                })
        findViewById<ImageView>(R.id.iv_home_search_delete)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        // Setting empty text triggers onTextChanged above, which performs the
                        // switch back to the history page.
                        findViewById<EditText>(R.id.et_home_novel_search).setText("")
                    }
                })
        findViewById<TextView>(R.id.tv_home_search_cancel)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        finish()
                    }

                })
        findViewById<SimpleIndicator>(R.id.si_home_search).setTitleList(vpTitle)
        // Each selection reruns the search for the current field text under the new type. This
        // path does not change the view switcher, so the request also runs while the history page
        // is showing.
        findViewById<SimpleIndicator>(R.id.si_home_search)
                .selectedListener = { position, title ->
                    when (position) {
                        0 -> searchType = 2
                        1 -> searchType = 1
                        2 -> searchType = 3
                        3 -> searchType = VIDEO_SEARCH_ID
                    }
                    showSearch(searchType)
                }
        findViewById<ImageView>(R.id.iv_search_delete)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        // Removes every stored record, and refreshHistory then empties the chips.
                        MyApplication.INSTANCE.novelDatabase!!.searchRecordDao()
                                .deleteAll()
                        refreshHistory()
                    }

                })
    }

    /**
     * Replaces searchHistory with getLastRow(20), then either builds the adapter on the first call
     * or pushes the new list into the existing one.
     */
    fun refreshHistory() {
        //刷新搜索历史
        searchHistory = MyApplication.INSTANCE.novelDatabase!!.searchRecordDao()
                .getLastRow(20)
        if (flowLayoutAdapter == null) {
            flowLayoutAdapter = object : FlowLayoutAdapter<String>(searchHistory) {
                override fun bindDataToView(viewHolder: ViewHolder, pos: Int, data: String) {
                    viewHolder.setText(R.id.tv_home_search_history, data)
                }

                // A chip tap copies its text into the field, shows the results page and searches
                // with the current tab's type. Unlike the keyboard path, it does not save a new
                // record.
                override fun onItemClick(position: Int, data: String) {
                    findViewById<EditText>(R.id.et_home_novel_search).setText(data)
                    findViewById<ViewSwitcher>(R.id.vs_home_search).setDisplayedChild(1)
                    showSearch(searchType)
                }

                override fun getItemLayoutID(position: Int, data: String): Int {
                    return R.layout.item_search_history_tv;
                }

            }
            findViewById<FlowLayout>(R.id.fl_home_search_history).setAdapter(flowLayoutAdapter)
        } else {
            flowLayoutAdapter!!.clearAddAll(searchHistory)
        }
    }

    /**
     * Sends one request per call and fills only the list matching type. Codes other than 1, 2, 3
     * and VIDEO_SEARCH_ID leave both lists and their visibility unchanged.
     */
    private fun showSearch(type: Int) {
        if (type == VIDEO_SEARCH_ID) {
            // Only one of the two result lists is visible at a time, so switching between video
            // and other tabs hides the other list without clearing it.
            findViewById<RecyclerView>(R.id.rv_home_search_result).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rv_home_search_result_video).visibility = View.VISIBLE
            HttpCall.service.videoSearch(DesUtil.encrypt(
                    findViewById<EditText>(R.id.et_home_novel_search).text.toString()))
                    .compose(NetTransformer.transformer())
                    .compose(ProgressTransformer(this))
                    .subscribe(object : HttpObserver<HomeVideoBean>() {
                        override fun success(result: HomeVideoBean) {
                            // Every video response installs a new layout manager and a new
                            // adapter, replacing whatever the list showed before.
                            findViewById<RecyclerView>(R.id.rv_home_search_result_video).layoutManager = LinearLayoutManager(this@HomeSearchActivity)
                            val adapter = HomeVideoAdapter(R.layout.item_home_video_content, result.items)
                            findViewById<RecyclerView>(R.id.rv_home_search_result_video).adapter = adapter
                            adapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
                                override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                                    // Opening a video needs a logged-in user. Otherwise a toast is
                                    // shown and gotoLoginAct runs.
                                    if (MyApplication.INSTANCE.isLogin) {
                                        // The listener receives the adapter as its base type, so
                                        // it is cast back to read the id at the tapped position.
                                        val id = (adapter as HomeVideoAdapter).getVideoId(position)
                                        val intent = Intent(this@HomeSearchActivity, VideoDetailActivity::class.java)
                                        intent.putExtra("id", id)
                                        startActivity(intent)
                                    } else {
                                        ToastUtil.getInstance().showToast(resources.getString(R.string.login_first))
                                        gotoLoginAct();
                                    }

                                }

                            }
                        }

                    })
        } else if (type == 1
                || type == 2
                || type == 3) {
            findViewById<RecyclerView>(R.id.rv_home_search_result_video).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rv_home_search_result).visibility = View.VISIBLE
            HttpCall.service.homeSearch(DesUtil.encrypt(
                    findViewById<EditText>(R.id.et_home_novel_search).text.toString()),
                    DesUtil.encrypt(type.toString()))
                    .compose(NetTransformer.transformer())
                    .compose(ProgressTransformer(this))
                    .subscribe(object : HttpObserver<HomeSearchBean>() {
                        override fun success(result: HomeSearchBean) {
                            // Recorded only on success, so a failed request leaves taps routed by
                            // the type of the previous successful result.
                            resultType = type
                            // The first response builds the adapter and its click listener. Later
                            // responses only replace the data with setNewData and keep that
                            // listener, which is why it reads resultType instead of capturing
                            // type.
                            if (findViewById<RecyclerView>(R.id.rv_home_search_result)
                                            .adapter != null) {
                                (findViewById<RecyclerView>(R.id.rv_home_search_result)
                                        .adapter as HomeSearchResultAdapter)
                                        .setNewData(result.items)
                            } else {
                                val adapter = HomeSearchResultAdapter(R.layout.item_home_search_result,
                                        result.items);
                                adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                                    override fun onItemClick(baseQuickAdapter: BaseQuickAdapter<Any, BaseViewHolder>?,
                                                             view: View?, position: Int) {
                                        val bean = (baseQuickAdapter as HomeSearchResultAdapter).getItem(position)
                                        // The detail screen is chosen from the type of the request
                                        // that filled the list, not from the tab shown now.
                                        when (resultType) {
                                            // Example: after a cartoon search (type 1), the user
                                            // switches to the novel tab. Until the novel response
                                            // arrives, taps on the old rows still open
                                            // CartoonDetailActivity.
                                            2 -> NovelNewDetailActivity.goDetailActivity(this@HomeSearchActivity,
                                                    bean!!.id!!.toInt())
                                            1 -> CartoonDetailActivity.goDetailActivity(this@HomeSearchActivity,
                                                    bean!!.id!!.toInt())
                                            3 -> NovelDetailActivity.goDetailActivity(this@HomeSearchActivity,
                                                    bean!!.id!!.toInt());

                                        }
                                    }

                                })
                                findViewById<RecyclerView>(R.id.rv_home_search_result)
                                        .adapter = adapter

                            }
                        }
                    })
        }
    }
    /**
     * Starts the login screen from MyApplication.currentActivity, not from this activity, and then
     * calls deleteUserInfo. If currentActivity is null, no screen opens, but the user info is
     * still deleted.
     */
    fun gotoLoginAct() {
        val intent = Intent(MyApplication.currentActivity, LoginActivity::class.java)
        val activity = MyApplication.currentActivity;
        activity?.startActivity(intent)
        MyApplication.INSTANCE.deleteUserInfo()
    }
}
