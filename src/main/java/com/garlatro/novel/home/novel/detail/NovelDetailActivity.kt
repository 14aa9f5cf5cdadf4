/*
 * Shows one novel's detail page and plays its chapters in order. The id passed through
 * goDetailActivity is read in initCreate, which fetches the detail and, only after that succeeds,
 * the chapter list, so the chapter adapter is always built with the detail already stored in
 * novelDetail. The detail's chaps value decides which chapter the subscription button starts. The
 * activity-owned MediaPlayer's completion listener asks chapterAdapter for the next position, and
 * the player is stopped and released in onDestroy.
 */
package com.garlatro.novel.home.novel.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gt.doubledisplay.http.rxjava.observable.NetTransformer
import com.garlatro.novel.BaseActivity
import com.garlatro.novel.R
import com.garlatro.novel.bean.netbean.NovelDetailChapterBean
import com.garlatro.novel.bean.netbean.NovelDetailContentBean
import com.garlatro.novel.net.HttpCall
import com.garlatro.novel.rx.HttpObserver
import com.garlatro.novel.rx.transformer.ProgressTransformer
import com.garlatro.novel.share.share
import com.garlatro.novel.utils.DesUtil
import com.garlatro.novel.utils.GlideUtils
import com.garlatro.novel.utils.ToastUtil
import android.widget.ImageView

class NovelDetailActivity : BaseActivity() {

    /**
     * Novel id from the launch intent; 0 means it was missing.
     */
    var id: Int = 0
    var chapterAdapter: NovelDetailChapterAdapter? = null
    var mediaPlayer: MediaPlayer? = null
    /**
     * One-based chapter number the subscription button starts from, kept as text; it stays "1"
     * unless the detail reports otherwise.
     */
    var chaps = "1"
    var novelDetail: NovelDetailContentBean? = null
    override fun getLayoutId(): Int = R.layout.activity_novel_detail

    override fun initCreate() {
        share.shareForCoins(this)
        mediaPlayer = MediaPlayer()
        id = intent.getIntExtra("id", 0)
        // An id of 0 ends the screen before any request or click handler is set up, so everything
        // below runs only with a non-zero id.
        if (id == 0) {
            ToastUtil.getInstance().showToast("无编号")
            finish()
            return
        }
        // The id goes through DesUtil.encrypt before it is sent; the same form is used for the
        // chapter and collect requests.
        HttpCall.service
                .novelDetail(DesUtil.encrypt(id.toString()))
                .compose(NetTransformer.transformer())
                .compose(ProgressTransformer(this))
                .subscribe(object : HttpObserver<NovelDetailContentBean>() {
                    override fun success(result: NovelDetailContentBean) {
                        novelDetail = result
                        // Any chaps value other than "1" is stored and relabels the subscription
                        // button, so a click resumes from that chapter instead of the first.
                        if (!"1".equals(result.chaps)) {
                            chaps = result.chaps
                            val tv: TextView = findViewById(R.id.tv_novel_detail_add_subscription)
                            tv.text = "继续订阅"
                        }
                        // Issued inside the detail success callback, so chapters are requested
                        // only after the detail arrives and the adapter can receive novelDetail.
                        HttpCall.service
                                .novelDetailSchapter(DesUtil.encrypt(id.toString()))
                                .compose(NetTransformer.transformer())
                                .subscribe(object : HttpObserver<NovelDetailChapterBean>() {
                                    override fun success(result: NovelDetailChapterBean) {
                                        val rv: RecyclerView = findViewById(R.id.rv_novel_detail_chapter)
                                        rv.layoutManager = LinearLayoutManager(this@NovelDetailActivity)
                                        chapterAdapter = NovelDetailChapterAdapter(R.layout.item_novel_detail_chapter, result.items, novelDetail)
                                        rv.adapter = chapterAdapter
                                        // Tapping a chapter row starts playback at that row's
                                        // position.
                                        chapterAdapter!!.setOnItemClickListener { _, _, position ->
                                            chapterAdapter!!.startPlay(position)
                                        }
                                    }
                                })

                        GlideUtils.load(result.infopic, findViewById<ImageView>(R.id.iv_novel_detail_content))

                        val rvTag: RecyclerView = findViewById(R.id.rv_novel_detail_tag)
                        rvTag.layoutManager = LinearLayoutManager(this@NovelDetailActivity, LinearLayoutManager.HORIZONTAL, false)
                        // The tag string is split on "/"; a null tag yields an empty list. For
                        // example "a/b" gives two tags. Any exception here is only printed so the
                        // text fields below are still filled.
                        try {
                            rvTag.adapter = NovelDetailTagAdapter(R.layout.item_novel_detail_tag, result.tag?.split("/")?.toCollection(ArrayList())
                                    ?: arrayListOf())
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        findViewById<TextView>(R.id.tv_novel_detail_author).text = result.author
                        findViewById<TextView>(R.id.tv_novel_detail_create_time).text = result.create_time
                        findViewById<TextView>(R.id.tv_novel_detail_remark).text = result.remark
                        findViewById<TextView>(R.id.tv_novel_detail_good).text = result.likes
                        findViewById<TextView>(R.id.tv_novel_detail_hots).text = result.hots
                        findViewById<TextView>(R.id.tv_novel_detail_title).text = result.title
                    }
                })


        findViewById<ImageView>(R.id.iv_novel_detail_back).setOnClickListener {
            finish()
        }

        //收藏
        findViewById<TextView>(R.id.tv_novel_detail_add_collect).setOnClickListener {
            if (id != 0) {
                HttpCall.service
                        .novelCollect(DesUtil.encrypt(id.toString()))
                        .compose(NetTransformer.transformer())
                        .compose(ProgressTransformer(this))
                        .compose(bindToLifecycle<String>())
                        .subscribe(object : HttpObserver<String>() {
                            override fun success(result: String) {
                                ToastUtil.getInstance().showToast("已收藏")
                            }
                        })
            }
        }
        // When a chapter finishes, the next one starts; on the last item the same position is
        // started again. For example with 5 chapters, finishing position 2 starts 3, and finishing
        // 4 starts 4 again.
        mediaPlayer!!.setOnCompletionListener {
            //播放完成
            val playPosition = chapterAdapter!!.playPosition
            if (playPosition < chapterAdapter!!.getItemCount() - 1) {
                chapterAdapter!!.startPlay(chapterAdapter!!.playPosition + 1)
            } else {
                chapterAdapter!!.startPlay(chapterAdapter!!.playPosition)
            }
        }

        //订阅
        findViewById<TextView>(R.id.tv_novel_detail_add_subscription).setOnClickListener {
            try {
                // Converts the one-based chaps to a list position, so "3" starts index 2. If the
                // chapter list has not loaded yet the safe call does nothing; text that is not a
                // number throws and shows the retry toast.
                chapterAdapter?.startPlay(chaps.toInt() - 1)
            } catch (e: Exception) {
                e.printStackTrace()
                ToastUtil.getInstance().showToast("暂时无法播放，请稍后重试！")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops and releases the player when the screen is destroyed.
        if (null != mediaPlayer) {
            mediaPlayer!!.stop()
            mediaPlayer!!.release()
        }
    }


    /**
     * Reads a share result from the returned intent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) {
            return
        }

        if (resultCode == Activity.RESULT_OK) {
            // Codes 1, 2 and 3 each show their own toast; any other value, including the -1
            // default for a missing extra, shows nothing.
            val result = data.getIntExtra("result_msg", -1)
            when (result) {
                1 -> {
                    Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show()
                }
                2 -> {
                    Toast.makeText(this, "分享取消", Toast.LENGTH_SHORT).show()
                }
                3 -> {
                    Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show()
                }
                else -> {
                }
            }
        }

    }


    companion object {
        /**
         * Starts this screen with the "id" extra that initCreate reads.
         */
        fun goDetailActivity(context: Context, id: Int) {
            val intent = Intent(context, NovelDetailActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }
}
