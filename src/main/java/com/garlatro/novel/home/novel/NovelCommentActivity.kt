/*
 * Lets the user write a comment on one novel and posts it to the server. A caller starts it with
 * goToNovelCommentActivity, which passes the novel id as an Intent extra and waits for a result.
 * The bar button reads the text box, encrypts the novel id and the text, and sends both through
 * HttpCall while a progress transformer runs. On success the new comment's fields go back to the
 * caller as the result Intent and the screen closes. On error it stays open so the user can try
 * again.
 */
package com.garlatro.novel.home.novel

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.gt.doubledisplay.http.rxjava.observable.NetTransformer
import com.garlatro.novel.BaseActivity
import com.garlatro.novel.R
import com.garlatro.novel.bean.NovelCommemtBean
import com.garlatro.novel.net.HttpCall
import com.garlatro.novel.rx.HttpObserver
import com.garlatro.novel.rx.transformer.ProgressTransformer
import com.garlatro.novel.utils.DesUtil
import com.garlatro.novel.utils.LogUtil
import com.garlatro.novel.utils.ToastUtil

/**
 *
 * DESC：评论界面
 */
class NovelCommentActivity : BaseActivity() {

    companion object {

        /**
         * Uses startActivityForResult, so the caller gets the new comment back under requestCode
         * together with RESULT_OK.
         */
        fun goToNovelCommentActivity(context: Activity, id: Int, requestCode: Int) {
            val intent = Intent(context, NovelCommentActivity::class.java)
            intent.putExtra("id", id)
            context.startActivityForResult(intent, requestCode)
        }

    }

    val TAG = "NovelCommentActivity"

    /**
     * Starts at 0 and is set from the "id" extra in initCreate before any send can happen.
     */
    private var novelId:Int ?= 0

    override fun initCreate() {
        // If the "id" extra is missing, the id falls back to 0.
        novelId = intent.getIntExtra("id",0)
        // The bar action is the send button; the text is read when it is clicked, not when the
        // screen is created.
        setBarContent(View.OnClickListener { v ->
            val edtComment = findViewById<EditText>(R.id.edt_comment_content)
            val content = edtComment.text.toString()
            // Only empty text is rejected; text made only of spaces is still sent.
            if (content.isNullOrEmpty()) {
                ToastUtil.getInstance().showToast("请输入您的内容")
                return@OnClickListener
            }
            // Both the novel id and the comment text are encrypted with DesUtil before they are
            // sent. NetTransformer is applied first and ProgressTransformer after it.
            HttpCall.service.commentNovel(DesUtil.encrypt(novelId.toString()),
                    DesUtil.encrypt(content))
                    .compose(NetTransformer.transformer())
                    .compose(ProgressTransformer(this))
                    .subscribe(object : HttpObserver<NovelCommemtBean>() {

                        // Copies the server's returned comment into the result Intent, so the
                        // caller can read the new comment's title, cover, author and time from the
                        // result.
                        override fun success(result: NovelCommemtBean) {
                            LogUtil.i(TAG, "commentNovel result:" + result)
                            var intent = Intent()
                            intent.putExtra("title", result.title)
                            intent.putExtra("coverpic", result.coverpic)
                            intent.putExtra("headimg", result.headimg)
                            intent.putExtra("nickname", result.nickname)
                            intent.putExtra("content", result.content)
                            intent.putExtra("create_time", result.create_time)
                            ToastUtil.getInstance().showToast("评论成功！")
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }

                        // No result is set and the screen stays open, so the typed text is still
                        // in the box for a retry.
                        override fun onError(e: Throwable) {
                            LogUtil.e(TAG, "commentNovel onError")
                            ToastUtil.getInstance().showToast("评论失败，请重试！")
                        }

                    })


        }, "", R.mipmap.icon_fly)
    }

    override fun getBarStyleNum(): Int {
        return BAR_ORANGE
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_novel_comment
    }
}
