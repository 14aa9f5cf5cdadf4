/*
 * Lists the comments for one novel. goToCommentListActivity starts the screen with the novel id in
 * the "id" extra. initCreate reads the id, requests the comment list with the id encrypted, and on
 * success fills a RecyclerView with dividers and a total-count label. The request runs through a
 * ProgressTransformer tied to this activity. The remaining overrides give BaseActivity the layout
 * and the orange bar style.
 */
package com.garlatro.novel.home.novel

import android.content.Context
import android.content.Intent

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import com.gt.doubledisplay.http.rxjava.observable.NetTransformer
import com.garlatro.novel.BaseActivity
import com.garlatro.novel.R
import com.garlatro.novel.bean.netbean.NovelCommemtListBean
import com.garlatro.novel.net.HttpCall
import com.garlatro.novel.rx.HttpObserver
import com.garlatro.novel.rx.transformer.ProgressTransformer
import com.garlatro.novel.utils.DesUtil
import com.garlatro.novel.utils.LogUtil

import android.widget.TextView

class CommentListActivity : BaseActivity() {

    /**
     * Set from the intent in initCreate. A missing extra gives 0, which is then sent as "0".
     */
    private var novelId: Int? = null
    val TAG = "CommentListActivity"

    companion object {
        fun goToCommentListActivity(context: Context, id: Int) {
            var intent = Intent(context, CommentListActivity::class.java)
            // The key "id" must match the key that initCreate reads.
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }

    override fun initCreate() {
        novelId = intent.getIntExtra("id", 0)
        // The id is turned into its decimal string and encrypted with DesUtil before the request
        // is made.
        HttpCall.service.novelCommentList(DesUtil.encrypt(novelId.toString()))
            .compose(NetTransformer.transformer())
            .compose(ProgressTransformer(this))
            .subscribe(object : HttpObserver<NovelCommemtListBean>() {
                override fun success(result: NovelCommemtListBean) {
                    LogUtil.i(TAG, "novel list:$result")
                    // The adapter receives result.items as the server sent them, with no empty
                    // check; the count label is set either way.
                    val recyclerAdapter =
                        NovelCommentListAdapter(R.layout.item_comment, result.items)
                    val divider =
                        DividerItemDecoration(this@CommentListActivity, DividerItemDecoration.VERTICAL)
                    // A vertical divider is added between comment rows before the adapter is
                    // attached.
                    findViewById<RecyclerView>(R.id.rv_novel_comment_list).addItemDecoration(divider)
                    findViewById<RecyclerView>(R.id.rv_novel_comment_list).adapter = recyclerAdapter
                    // The count is placed in the text, so a count of 12 shows 总共12评论.
                    findViewById<TextView>(R.id.tv_novel_total_count).text =
                        "总共${result.count}评论"
                }
            })
    }

    override fun getBarStyleNum(): Int {
        return BaseActivity.BAR_ORANGE
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_novel_comment_list
    }

}
