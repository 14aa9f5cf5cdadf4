/*
 * Shows the user's collected books in a three-column grid, fetched page by page from the server.
 * When nothing is listed, it shows an empty-state panel whose wording depends on login. init runs
 * from onStart and builds the list and adapter, then wires pull-to-refresh and load-more to
 * requestBookCollections. onResume and onHiddenChanged call onPageFocused, which reloads page 1
 * when logged in. currentPage and datas are shared by the listeners and the network callbacks, and
 * every load path ends by finishing both refresh indicators.
 */
package com.garlatro.novel.bookshelf

import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager

import com.gt.doubledisplay.http.rxjava.observable.NetTransformer
import com.garlatro.novel.MainActivity
import com.garlatro.novel.MyApplication
import com.garlatro.novel.R
import com.garlatro.novel.bean.BooksBean
import com.garlatro.novel.bean.BookshelfCollectionsBean
import com.garlatro.novel.home.cartoon.CartoonDetailActivity
import com.garlatro.novel.home.novel.NovelNewDetailActivity
import com.garlatro.novel.home.novel.detail.NovelDetailActivity
import com.garlatro.novel.home.readrecord.MyReadRecordActivity
import com.garlatro.novel.membership.commonui.LoginActivity
import com.garlatro.novel.net.HttpCall
import com.garlatro.novel.rx.HttpObserver
import com.garlatro.novel.utils.DesUtil
import com.garlatro.novel.utils.LogUtil
import com.garlatro.novel.utils.ToastUtil
import com.garlatro.novel.widgets.CommonButtonsDialog
import kotlinx.android.synthetic.main.fragment_bookshelf.*

/**
 * 书架Fragment
 */
class BookshelfFragment : Fragment(), BookshelfAdapter.OnItemClickListener , View.OnClickListener {

    // Last page requested or reported by the server, counted from 1; it is reset to 1 on refresh
    // and on each page focus.
    var currentPage: Int = 1

    // Backing list for the adapter. A full reload replaces this reference with the server's list,
    // so each update passes it to the adapter again through setData.
    lateinit var datas: ArrayList<BooksBean>
    lateinit var mBookshelfAdapter: BookshelfAdapter
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_bookshelf, container, false)
    }

    // init runs on every start, so the list and adapter are rebuilt each time. The lateinit fields
    // must be set here before onPageFocused reads datas in onResume.
    override fun onStart() {
        super.onStart()
        init()
    }


    override fun onResume() {
        super.onResume()
        onPageFocused()
    }

    // Reloads when the fragment is shown again by a show transaction, which does not pass through
    // onResume.
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            onPageFocused()
        }
    }

    private fun init() {
        datas = ArrayList<BooksBean>()
        // The fragment itself receives the adapter's item callbacks handled below.
        mBookshelfAdapter = BookshelfAdapter(activity!!, datas, BookshelfAdapter.ADAPTER_TYPE.SINGLE_CLICK)
        mBookshelfAdapter.onItemClickListener = this
        rl_bookshelf_collection_list.layoutManager = GridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false)
        rl_bookshelf_collection_list.adapter = mBookshelfAdapter
        rl_bookshelf_collection_list.itemAnimator = DefaultItemAnimator()
        // Refresh empties the visible grid at once, then reloads page 1 as a non-load-more
        // request, so a successful response replaces datas wholesale.
        srl_bookshelf_refresh.setOnRefreshListener{
            datas.clear()
            mBookshelfAdapter.setData(datas)
            mBookshelfAdapter.notifyDataSetChanged()
            currentPage = 1
            requestBookCollections(false , currentPage)
        }
        // The page is advanced before the request and stepped back if it fails; if the response
        // carries a readable page number, that value replaces it.
        srl_bookshelf_refresh.setOnLoadMoreListener{
            currentPage++
            requestBookCollections(true , currentPage)
        }
        imgbtn_bookshelf_clock.setOnClickListener(this)
        btn_bookshelf_sign_id.setOnClickListener(this)
        btn_bookshelf_goto_home.setOnClickListener(this)
    }

    // Nothing is sent when no user info is present; the indicators still end. The page number goes
    // to the server as encrypted text.
    private fun requestBookCollections(isLoadMore: Boolean, page: Int) {
        if (MyApplication.INSTANCE.userInfo != null) {
            HttpCall.service
                    .novelCollections(DesUtil.encrypt(page.toString()))
                    .compose(NetTransformer.transformer<BookshelfCollectionsBean>())
                    .subscribe(object : HttpObserver<BookshelfCollectionsBean>() {
                        // On load-more the page's items are appended; otherwise the response list
                        // becomes datas. For example, page 2 with 9 items after 9 existing ones
                        // gives 18.
                        override fun success(result: BookshelfCollectionsBean) {
                            if (isLoadMore) {
                                datas.addAll(result.items)
                            } else {
                                datas = result.items
                            }
                            mBookshelfAdapter.setData(datas)
                            try {
                                // A parseable page string overrides the local counter, so "3" sets
                                // currentPage to 3. A non-numeric value is only printed and leaves
                                // the counter as it was.
                                currentPage = result.page.toInt()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            mBookshelfAdapter.notifyDataSetChanged()
                            // The empty panel appears only when the resulting list has no items.
                            setEmptyViewVisible(datas.size <= 0)
                            srl_bookshelf_refresh.finishLoadMore()
                            srl_bookshelf_refresh.finishRefresh()
                        }

                        override fun onError(e: Throwable) {
                            super.onError(e)
                            // Only load-more is rolled back, because refresh never incremented the
                            // counter.
                            if (isLoadMore) currentPage--
                            srl_bookshelf_refresh.finishLoadMore()
                            srl_bookshelf_refresh.finishRefresh()
                        }
                    })
        } else {
            // Without user info the load-more increment is undone as well, so currentPage stays at
            // the last page actually shown.
            if (isLoadMore) currentPage--
            srl_bookshelf_refresh.finishLoadMore()
            srl_bookshelf_refresh.finishRefresh()
        }
    }

    // Any long press opens the edit screen; neither the position nor the bean is passed on.
    override fun onLongClick(position: Int, bean: BooksBean) {
        activity!!.startActivity(Intent(activity, BookCollectionEditActivity::class.java))
    }

    // The add cell switches the host to tab 1. This requires the host activity to be a
    // MainActivity, or the cast throws.
    override fun onAddClick(position: Int) {
        (activity as MainActivity).showTabById(1)
    }

    // anid is parsed to an Int. A non-numeric value falls back to -1, which is still passed to the
    // detail screen.
    override fun onClick(position: Int, bean: BooksBean) {
        var id: Int
        try {
            id = bean.anid.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
            id = -1
        }
        // btype 1 opens the cartoon detail screen, while 2 and 3 open two different novel detail
        // screens. Any other value does nothing.
        when (bean.btype) {     //分类 1漫画 2 小说
            1 -> CartoonDetailActivity.goDetailActivity(activity!!, id)
            2 -> NovelNewDetailActivity.goDetailActivity(activity!!,id)
            3 -> NovelDetailActivity.goDetailActivity(activity!! , id)
        }
    }

    // Each header button checks login first and sends logged-out users to LoginActivity instead.
    override fun onClick(v: View?) {
        val id = v?.id
        if (id != null && id == imgbtn_bookshelf_clock.id) {//进入历史记录页
            if (isLogin()) {
                activity!!.startActivity(Intent(activity!!, MyReadRecordActivity::class.java))
            } else {
                activity!!.startActivity(Intent(activity, LoginActivity::class.java))
            }
        } else if (id != null && id == btn_bookshelf_goto_home.id) {
            if (isLogin()) {
                (activity as MainActivity).showTabById(1)
            } else {
                activity!!.startActivity(Intent(activity, LoginActivity::class.java))
            }
        } else if (id != null && id == btn_bookshelf_sign_id.id) {      //签到
            if (isLogin()) {
                // Only success shows a toast; errors are left to HttpObserver's own handling.
                HttpCall.service.memberSignIn()
                        .compose(NetTransformer.transformer<String>())
                        .subscribe(object : HttpObserver<String>() {
                            override fun success(result: String) {
                                ToastUtil.getInstance().showToast("签到成功!")
                            }
                        })
            } else {
                activity!!.startActivity(Intent(activity, LoginActivity::class.java))
            }
        }
    }

    // The id is encrypted like the page number. The local list is pruned only after the server
    // reports success, and a failure is just logged.
    private fun deleteOneNovel(id: String) {
        HttpCall.service.deleteNovelById(DesUtil.encrypt(id))
                .compose(NetTransformer.transformer<String>()).subscribe(
                        object : HttpObserver<String>() {
                            override fun success(result: String) {
                                LogUtil.w("delete one collection return:" + result)
                                deleteOneFromData(id)
                            }

                            override fun onError(e: Throwable) {
                                LogUtil.w("delete one collection error:" + e.message)
                            }
                        })
    }

    // Removes every entry whose id equals the given one, duplicates included, then redraws the
    // whole grid.
    private fun deleteOneFromData(id: String) {
        var iter = datas.iterator()
        while (iter.hasNext()) {
            if (iter.next().id.equals(id)) {
                iter.remove()
            }
        }
        mBookshelfAdapter.setData(datas)
        mBookshelfAdapter.notifyDataSetChanged()
    }

    // The dialog body is a centered, red, 18sp text view, and the dialog takes 0.77 as its width
    // setting. Confirming deletes the bean by its id and then dismisses the dialog.
    private fun deleteConfirmDialog(title: String, contentMsg: String, rightBtnTxt: String,
                                    bean: BooksBean) {
        val contentView = TextView(activity!!)
        contentView.setText(contentMsg)
        contentView.gravity = Gravity.CENTER
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        contentView.setTextColor(activity!!.resources.getColor(R.color.red))
        val deleteConfirmDialog = CommonButtonsDialog.Builder(activity!!)
                .setTitleColor(R.color.black)
                .setTitle(title)
                .setContentView(contentView)
                .setWidth(0.77f)
                .setPositiveButton(rightBtnTxt) { di, i ->
                    deleteOneNovel(bean.id)
                    di.dismiss()
                }
                .setTitleGravity(Gravity.CENTER)
                .setPositiveBtnColor(R.color.dark_gray)
                .build()
        deleteConfirmDialog.show()
    }

    // While logged in, every focus reloads from page 1 and replaces the data. When logged out,
    // only the empty panel is updated from the current list.
    private fun onPageFocused() {
        val isLogin = isLogin()
        setImageIsLoginView(isLogin)
        if (isLogin()) {
            currentPage = 1
            requestBookCollections(false , currentPage)
        } else {
            setEmptyViewVisible(datas.size<=0)
        }
    }

    // The grid and the empty container are toggled opposite each other, so exactly one of them is
    // visible.
    private fun setEmptyViewVisible(visible: Boolean) {
        if (visible) {
            rl_bookshelf_collection_list.visibility = View.GONE
            rl_bookshelf_empty_container.visibility = View.VISIBLE
        } else {
            rl_bookshelf_empty_container.visibility = View.GONE
            rl_bookshelf_collection_list.visibility = View.VISIBLE
        }
    }

    // Text and picture follow login state. The logged-out wording invites a login through the same
    // button, whose click handler checks login itself.
    private fun setImageIsLoginView(isLogin: Boolean) {
        if (isLogin) {
            tv_bookshelf_empty_hint!!.text = "哎呀，不可以让书库长蘑菇哦"
            btn_bookshelf_goto_home!!.text = "冲鸭，找书去"
            imgv_bookshelf_empty_pic.background = activity!!.resources!!.getDrawable(R.mipmap.crazy_girl_empty)
        } else {
            tv_bookshelf_empty_hint!!.text = "不登录什么收藏都木有木有啦"
            btn_bookshelf_goto_home!!.text = "快戳我登录吧"
            imgv_bookshelf_empty_pic.background = activity!!.resources!!.getDrawable(R.mipmap.crazy_girl)
        }
    }


    // Reads the application-wide login flag, whereas requestBookCollections checks userInfo
    // instead.
    private fun isLogin():Boolean{
        return MyApplication.INSTANCE.isLogin
    }
}
