/*
 * Shows the chapter list of one book and decides whether a tapped chapter may be opened.
 * goToChaptersActivity puts the book id, the price per chapter and the index of the first paid
 * chapter into the intent, and initCreate reads them back. initCreate then starts two independent
 * requests, one for the latest chapter title and one for the full chapter list. When the list
 * arrives, the activity builds the adapter and a click handler. That handler checks the user's
 * balance for paid chapters, then either opens the reader or starts the share-for-coins flow.
 * onActivityResult turns share results into toasts.
 */
package com.garlatro.novel.home.novel.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gt.doubledisplay.http.rxjava.observable.NetTransformer
import com.garlatro.novel.BaseActivity
import com.garlatro.novel.MyApplication
import com.garlatro.novel.R
import com.garlatro.novel.bean.netbean.NovelDetailChapterBean
import com.garlatro.novel.bean.netbean.NovelDetailChapterContentBean
import com.garlatro.novel.bean.netbean.NovelDetailNewestBean
import com.garlatro.novel.home.reader.NovelReaderActivity
import com.garlatro.novel.net.HttpCall
import com.garlatro.novel.rx.HttpObserver
import com.garlatro.novel.rx.transformer.ProgressTransformer
import com.garlatro.novel.share.share
import com.garlatro.novel.utils.DesUtil
import kotlinx.android.synthetic.main.activity_chapters.*

class NovelChaptersActivity : BaseActivity() {

    companion object {

        /**
         * The extra keys written here must match the ones initCreate reads back.
         */
        fun goToChaptersActivity(context: Context, id: String, paychapter: Int, chapterMoney: String){
            val intent = Intent()
            intent.putExtra("id", id)
            intent.putExtra("chapterMoney", chapterMoney)
            intent.putExtra("paychapter", paychapter)

            intent.setClass(context, NovelChaptersActivity::class.java)
            context.startActivity(intent)
        }
    }

    var data: java.util.ArrayList<NovelDetailChapterContentBean>? = null
    var chapterAdapter: NovelChaptersAdapter? = null
    var latestChapterBean: NovelDetailNewestBean? = null
    var novelDetailChapterBean: NovelDetailChapterBean? = null
    // Zero-based index of the first chapter that costs money; initCreate uses 9 when the extra is
    // missing.
    var paychapter = 9
    var id = ""
    var chapterMoney: String = "0.00"

    override fun getLayoutId(): Int{
        return R.layout.activity_chapters
    }


    override fun getBarStyleNum(): Int {
        return BaseActivity.BAR_ORANGE
    }

    // The two requests below run at the same time, so the latest-chapter label and the list can
    // arrive in either order.
    override fun initCreate() {

        data = ArrayList()

        id = intent.getStringExtra("id")
        chapterMoney = intent.getStringExtra("chapterMoney")
        paychapter = intent.getIntExtra("paychapter",9)

        // Pull-to-refresh and automatic load-more are turned off, so only the single request below
        // fills the list.
        srl_novel_chapter_list.setEnableRefresh(false)
        srl_novel_chapter_list.setEnableAutoLoadMore(false)

        requestLatestChapter(id)

        requestNovelChapterList(id, false)

    }





    /**
     * 请求章节目录列表
     */
    private fun requestNovelChapterList(id: String, isLoadMore : Boolean){
        // The book id is encrypted with DesUtil before it is sent, and the progress transformer
        // ties a loading indicator to this activity while the request runs.
        HttpCall.service.novelDetailSchapter(DesUtil.encrypt(id))
           .compose(NetTransformer.transformer())
           .compose(ProgressTransformer(this@NovelChaptersActivity))
           .subscribe(object : HttpObserver<NovelDetailChapterBean>() {
               override fun success(result: NovelDetailChapterBean) {
                   novelDetailChapterBean = result

                   // Each success replaces the list and builds a new adapter around it, so the
                   // click handler indexes the same items that are displayed.
                   data = result.items
                   chapterAdapter = NovelChaptersAdapter(this@NovelChaptersActivity, R.layout.item_novel_detail_chapter,data!!,paychapter,chapterMoney)
                   rv_chapter_list.layoutManager = LinearLayoutManager(this@NovelChaptersActivity)
                   rv_chapter_list.adapter = chapterAdapter
                   chapterAdapter!!.setOnItemClickListener(object  :BaseQuickAdapter.OnItemClickListener{
                       override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {

                           // Chapters before paychapter are free. A later chapter needs a
                           // logged-in user whose balance is at least chapterMoney. Example with
                           // paychapter 9, price "0.50" and balance "1.20": tapping index 10 gives
                           // 1.2 >= 0.5, so the chapter opens. A balance or price that cannot be
                           // parsed as a float throws, is caught, and counts as not readable.
                           val isRead = if(i >= paychapter){
                               if (MyApplication.INSTANCE.userInfo != null){
                                   try{
                                       if (MyApplication.INSTANCE.userInfo!!.money != null && chapterMoney != null){
                                           MyApplication.INSTANCE.userInfo!!.money!!.toFloat() >= chapterMoney.toFloat()
                                       }else {
                                           false
                                       }
                                   }catch (e : Exception){
                                       e.printStackTrace()
                                       false
                                   }
                               }else{
                                   false
                               }
                           }else{
                               true
                           }

                           // A readable chapter opens the reader with that chapter's anid, chaps
                           // and id; any other chapter starts the share-for-coins flow instead.
                           if (isRead){
                               NovelReaderActivity.startNovelReaderActivity(this@NovelChaptersActivity,
                                   novelDetailChapterBean!!.items[i].anid, novelDetailChapterBean!!.items[i].chaps, novelDetailChapterBean!!.items[i].id)
                           }else{
                               share.shareForCoins(this@NovelChaptersActivity)
                           }

                       }
                   })
                   // Stops any load-more or refresh animation that is still running on the refresh
                   // layout.
                   srl_novel_chapter_list.finishLoadMore()
                   srl_novel_chapter_list.finishRefresh()
               }

           })



    }

    /**
     * 更新本书最新章节
     */
    private fun requestLatestChapter(id : String){
        // This request has no progress transformer, so it loads without a loading indicator. Only
        // the returned title is used, shown after the "latest" prefix.
        HttpCall.service.novelNewestDetail(DesUtil.encrypt(id))
            .compose(NetTransformer.transformer())
            .subscribe(object : HttpObserver<NovelDetailNewestBean>() {
                override fun success(result: NovelDetailNewestBean) {
                    latestChapterBean = result
                    tv_chapter_last_chapter.text = "最新:" + result.title
                }
            })
    }

    // Results with no intent, or with a code other than RESULT_OK, are ignored. result_msg values
    // 1, 2 and 3 show share succeeded, cancelled and failed toasts, and any other value, including
    // the default -1, does nothing.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null)
            return
        if (resultCode == Activity.RESULT_OK) {
            val result = data.getIntExtra("result_msg", -1)
            when (result) {
                1 -> Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show()
                2 -> Toast.makeText(this, "分享取消", Toast.LENGTH_SHORT).show()
                3 -> Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show()
                else -> {
                }
            }
        }
    }

}
