/*
 * An activity lists the user's bookshelf collections in a three-column selectable grid and deletes
 * the chosen entries on the server. initCreate wires the adapter, the pull-to-refresh and
 * load-more listeners, and the two bottom buttons, then requests page 1. requestBookCollections
 * replaces or extends datas, hands it to the adapter and clears the adapter's selection. Each
 * selection change rewrites the bar title with the selected count. deleteNovel sends the selected
 * ids encrypted and closes the screen once the request completes.
 */
package com.garlatro.novel.bookshelf

import android.annotation.SuppressLint
import android.view.View

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager

import com.gt.doubledisplay.http.rxjava.observable.NetTransformer
import com.garlatro.novel.BaseActivity
import com.garlatro.novel.MyApplication
import com.garlatro.novel.R
import com.garlatro.novel.bean.BooksBean
import com.garlatro.novel.bean.BookshelfCollectionsBean
import com.garlatro.novel.exception.ApiException
import com.garlatro.novel.net.HttpCall
import com.garlatro.novel.rx.HttpObserver
import com.garlatro.novel.rx.transformer.ProgressTransformer
import com.garlatro.novel.utils.DesUtil
import com.garlatro.novel.utils.LogUtil
import com.garlatro.novel.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_book_collection_edit.*
import kotlinx.android.synthetic.main.layout_red_or_orange_gradient_bar.*

class BookCollectionEditActivity : BaseActivity(), BookshelfAdapter.OnItemClickListener, View.OnClickListener {
    // Created in initCreate; every click handler reads its selectedData, so none may run before
    // initCreate.
    lateinit var bookshelfAdapter: BookshelfAdapter
    // Starts empty and is swapped for the reply's list on each refresh, so it is not always the
    // same list object.
    lateinit var datas: ArrayList<BooksBean>
    var currentPage: Int = 1;

    override fun onClick(v: View?) {
        // A null view yields a null id, which matches no branch, so nothing happens.
        var viewId = v?.id
        when (viewId) {
            tv_bookshelf_edit_select_all.id -> {//全选
                bookshelfAdapter.toggleSelectUnselect()
                updateTitle(bookshelfAdapter.selectedData.size)
            }

            tv_bookshelf_edit_remove.id -> {//删除

                if (bookshelfAdapter.selectedData.size > 0) {
                    // Only reached with at least one selected book, so the request never carries
                    // an empty id list.
                    deleteNovel(bookshelfAdapter.selectedData as ArrayList<BooksBean>)
                } else {
                    ToastUtil.getInstance().showToast("请选择!")
                }


            }
        }
    }

    override fun onLongClick(position: Int, bean: BooksBean) {
    }

    // Builds the request body by hand: the ids "3" and "7" give {"id":["3","7"]}, with a comma
    // after every id except the last.
    @SuppressLint("CheckResult")
    private fun deleteNovel(selectedData: ArrayList<BooksBean>) {

        var builder = StringBuilder()
        builder.append("{\"id\":[")
        for (i in 0 until selectedData.size) {

            if (i < selectedData.size - 1) {
                builder.append("\"" + selectedData.get(i).id + "\",")
            } else {
                builder.append("\"" + selectedData.get(i).id + "\"")
            }

        }
        builder.append("]}")
        LogUtil.d("builder:" + builder.toString())
        // The JSON text is encrypted with DesUtil before it is passed to the service call.
        HttpCall.service
            .deleteCollectNovel(DesUtil.encrypt(builder.toString()))
            .compose(NetTransformer.transformer())
            .compose(ProgressTransformer(this))
            .subscribe(object : HttpObserver<String>() {
                override fun success(result: String) {

                }

                // The success callback is empty, so the toast and finish() here are what tell the
                // user the deletion went through.
                override fun onComplete() {
                    super.onComplete()
                    ToastUtil.getInstance().showToast("删除成功")
                    finish()

                }

                // On failure the activity stays open and the selection is kept, so the user can
                // retry.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    try {
                        // Errors that are not ApiException make this cast throw, and the catch
                        // just prints the stack trace.
                        var apiException = e as ApiException
                        LogUtil.w("onError:${apiException.code},msg:${apiException.msg}")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
    }

    // The adapter toggles the tapped item itself, so only the count in the title is updated here.
    override fun onClick(position: Int, bean: BooksBean) {
        updateTitle(bookshelfAdapter.selectedData.size)
    }

    override fun getBarStyleNum(): Int {
        return BAR_ORANGE
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_book_collection_edit
    }

    @SuppressLint("CheckResult")
    override fun initCreate() {
        // The back arrow is hidden; the "取消" action set below is the way to leave.
        ib_bar_red_orange_back.visibility = View.INVISIBLE
        updateTitle(0)
        setBarContent(View.OnClickListener { finish() }, "取消")
        datas = arrayListOf()
        bookshelfAdapter = BookshelfAdapter(this, datas, BookshelfAdapter.ADAPTER_TYPE.SELECT)
        bookshelfAdapter.onItemClickListener = this
        rl_bookshelf_edit_list.adapter = bookshelfAdapter
        rl_bookshelf_edit_list.layoutManager = GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        rl_bookshelf_edit_list.itemAnimator = DefaultItemAnimator()

        srl_bookshelf_collection_container
            .setOnRefreshListener {
                // Refresh always restarts from page 1 and replaces the list.
                requestBookCollections(false, 1)
            }
        srl_bookshelf_collection_container.setOnLoadMoreListener {
            // Load-more asks for the page after the last one stored.
            requestBookCollections(true, currentPage + 1)
        }
        tv_bookshelf_edit_select_all.setOnClickListener(this)
        tv_bookshelf_edit_remove.setOnClickListener(this)

        requestBookCollections(false, 1)
    }

    // Stores the requested page first; a parsable page number in the reply overwrites it,
    // otherwise this value stays and drives the next load-more. A failed load-more steps it back.
    private fun requestBookCollections(isLoadMore: Boolean, page: Int) {
        currentPage = page
        // When not logged in, no request is made and currentPage just keeps the requested value.
        if (MyApplication.INSTANCE.isLogin) {

            HttpCall.service
                .novelCollections(DesUtil.encrypt(page.toString()))
                .compose(NetTransformer.transformer())
                .compose(ProgressTransformer(this))
                .subscribe(object : HttpObserver<BookshelfCollectionsBean>() {
                    override fun success(result: BookshelfCollectionsBean) {
                        // Clears the selection on every load, since items can move or drop out.
                        bookshelfAdapter.selectedData = arrayListOf()
                        if (isLoadMore) {
                            datas.addAll(result.items)
                        } else {
                            datas = result.items
                        }
                        bookshelfAdapter.setData(datas)
                        try {
                            // If the reply reports page 2, that value replaces the requested page
                            // number.
                            currentPage = result.page.toInt()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        bookshelfAdapter.notifyDataSetChanged()
                        // Both finishers are called whichever gesture started the load, so neither
                        // spinner stays open.
                        srl_bookshelf_collection_container.finishLoadMore()
                        srl_bookshelf_collection_container.finishRefresh()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // A failed request for page 3 sets currentPage back to 2, so the next
                        // load-more asks for page 3 again.
                        if (isLoadMore) currentPage--
                        srl_bookshelf_collection_container.finishLoadMore()
                        srl_bookshelf_collection_container.finishRefresh()
                    }
                })

        }
    }

    override fun onAddClick(position: Int) {
    }

    private fun updateTitle(selectedSize: Int) {
        // A count of 3 shows "已选3本".
        tv_bar_red_orange_title.text = "已选" + selectedSize + "本"
    }
}
