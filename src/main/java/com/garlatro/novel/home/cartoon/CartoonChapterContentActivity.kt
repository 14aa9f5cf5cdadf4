/*
 * Shows a cartoon chapter as a vertical strip of images and appends the following chapters as the
 * user pulls to load more. The chapter number chaps and id move together: load-more increments
 * both before fetching, and a failed fetch after the first load steps both back. Each response's
 * info is split on commas into image entries, and setContent either seeds a new adapter with them
 * or appends them to the existing one. startReadCartoonActivity supplies the extras that
 * initCreate reads, with chaps sent as a string.
 */
package com.garlatro.novel.home.cartoon

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.gt.doubledisplay.http.rxjava.observable.NetTransformer
import com.garlatro.novel.BaseActivity
import com.garlatro.novel.R
import com.garlatro.novel.bean.netbean.CartoonChapterContentBean
import com.garlatro.novel.exception.ApiException
import com.garlatro.novel.net.HttpCall
import com.garlatro.novel.rx.HttpObserver
import com.garlatro.novel.share.share
import com.garlatro.novel.utils.DesUtil
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import kotlinx.android.synthetic.main.activity_cartoon_chpter_content.*

class CartoonChapterContentActivity : BaseActivity() {
    var anid = 0
    var id = 0
    var chaps = 0
    var allSize = 0
    var contentHeight = 0

    override fun initCreate() {
        anid = intent.getIntExtra("anid", 0)
        id = intent.getIntExtra("id", 0)
        // chaps arrives as a string, so a missing or non-numeric extra throws here.
        chaps = intent.getStringExtra("chaps")!!.toInt()
        allSize = intent.getIntExtra("allSize", 0)
        val wm = this.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm = DisplayMetrics()
        wm.defaultDisplay.getMetrics(dm)
        // Screen height in pixels minus the topMargin offset.
        contentHeight = dm.heightPixels - topMargin
        //rx
        addContentFromHttp()
        // Only load-more is enabled; pulling down never reloads the current chapter.
        srl_cartoon_chapter_content.setEnableRefresh(false)
        srl_cartoon_chapter_content.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshlayout: RefreshLayout) {
                // Example: with allSize 10 and chaps 9 a pull fetches chapter 10; the next pull
                // finds them equal and marks no more data.
                if (allSize != chaps) {
                    chaps++
                    id++
                    addContentFromHttp()
                } else {
                    srl_cartoon_chapter_content.finishLoadMoreWithNoMoreData()
                }
            }
        })
    }

    fun addContentFromHttp() {
        Log.d("测试", "chaps=" + chaps)
        Log.d("dev", "chaps=" + chaps)
        // Each parameter is encrypted with DesUtil before sending, and bindToLifecycle ties the
        // request to this activity's lifecycle.
        HttpCall.service.cartoonChapterContent(
            DesUtil.encrypt(anid.toString()),
            DesUtil.encrypt(chaps.toString()),
            DesUtil.encrypt(id.toString())
        )
            .compose(NetTransformer.transformer())
            .compose(bindToLifecycle())
            .subscribe(object : HttpObserver<CartoonChapterContentBean>() {
                override fun success(result: CartoonChapterContentBean) {
                    var split: List<String>? = null
                    // If splitting fails the list stays null, which setContent accepts.
                    try {
                        split = result.info.split(",")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    setContent(split)
                    setTitleText(result.title)
                    srl_cartoon_chapter_content.finishLoadMore()
                }

                override fun onError(e: Throwable) {
                    srl_cartoon_chapter_content.finishLoadMore()
                    // A non-null adapter means an earlier chapter has loaded, so the counters roll
                    // back and the next pull retries the same chapter; for example, chaps 3 and id
                    // 40 step to 4 and 41, and an error returns them to 3 and 40.
                    if (rv_cartoon_chapter_content.adapter != null) {
                        chaps--
                        id--
                    }
                    if (e is ApiException) {
                        // Not enough coins: offer sharing instead
                        if (e.msg.contains("书币") && e.msg.contains("不够")) {
                            share.shareForCoins(this@CartoonChapterContentActivity)
                        }
                    }
                    super.onError(e)
                }
            })
    }

    fun setContent(imgs: List<String>?) {
        // The first call builds the list and later calls append to it, so chapters scroll on in
        // one list and a null result after the first adds nothing.
        if (rv_cartoon_chapter_content.adapter == null) {
            rv_cartoon_chapter_content.layoutManager = LinearLayoutManager(this)
            rv_cartoon_chapter_content.adapter = CartoonChapterContentAdapter(R.layout.item_cartoon_chapter_content, imgs)
        } else {
            if (imgs != null) {
                if (rv_cartoon_chapter_content.adapter != null) {
                    val adapter: CartoonChapterContentAdapter =
                        rv_cartoon_chapter_content.adapter as CartoonChapterContentAdapter
                    adapter.addData(imgs)
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_cartoon_chpter_content
    }

    companion object {
        fun startReadCartoonActivity(activity: Activity, anid: Int, id: Int, chaps: String, allSize: Int) {
            val intent = Intent(activity, CartoonChapterContentActivity::class.java)
            intent.putExtra("anid", anid)
            intent.putExtra("id", id)
            intent.putExtra("chaps", chaps)
            intent.putExtra("allSize", allSize)
            activity.startActivity(intent)
        }
    }
}
