/*
 * Reader screen on top of HwTxtPlayActivity that fetches one chapter's text and the book's chapter
 * list, then moves between chapters. onCreate takes anid, chaps and id from the intent and sends
 * both requests. Each chapter response goes through onChapterDetailDone. That method turns
 * paragraph markup into plain text, records the chapter as current, reloads the reader at progress
 * 0, and shows or hides an ad picture. Next and previous moves look up currentChapterId in the
 * loaded list through findOtherChapter and request the neighbour. Errors whose message reports too
 * few coins open the share-for-coins flow.
 */
package com.garlatro.novel.home.reader

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.Window
import android.view.WindowManager
import com.bifan.txtreaderlib.ui.HwTxtPlayActivity
import com.bumptech.glide.Glide
import com.gt.doubledisplay.http.rxjava.observable.NetTransformer
import com.garlatro.novel.R
import com.garlatro.novel.bean.netbean.NovelChapterInfoBean
import com.garlatro.novel.bean.netbean.NovelDetailChapterBean
import com.garlatro.novel.bean.netbean.NovelDetailChapterContentBean
import com.garlatro.novel.exception.ApiException
import com.garlatro.novel.home.reader.AdvertDetailActivity.Companion.startAdvertDialogActivity
import com.garlatro.novel.net.HttpCall
import com.garlatro.novel.rx.HttpObserver
import com.garlatro.novel.rx.transformer.ProgressTransformer
import com.garlatro.novel.share.share
import com.garlatro.novel.utils.DesUtil
import com.garlatro.novel.utils.LogUtil
import com.garlatro.novel.utils.ToastUtil

class NovelReaderActivity : HwTxtPlayActivity() {

    companion object {
        /**
         * The extra keys anid, chaps and id must match the keys onCreate reads.
         */
        fun startNovelReaderActivity(
            context: Context,
            anid: String, chaps: String, id: String
        ) {
            val intent = Intent()
            intent.putExtra("anid", anid)
            intent.putExtra("chaps", chaps)
            intent.putExtra("id", id)
            intent.setClass(context, NovelReaderActivity::class.java)
            context.startActivity(intent)
        }

        fun startNovelReaderActivity(
            context: Context,
            chaps: String, id: String
        ) {
            // Passing an empty anid makes requestNovelChapterInfo use the two-argument call, and
            // requestNovelChapterList sends nothing. With no list loaded, findOtherChapter gets
            // null items, so chapter jumps only show the edge toasts.
            startNovelReaderActivity(context, "", chaps, id)
        }
    }


    lateinit var anid: String
    lateinit var chaps: String
    lateinit var id: String
    /**
     * Starts as the intent's id and is replaced by the id of each chapter that loads. Navigation
     * searches the list from this value.
     */
    var currentChapterId: String? = null

    var novelDetailChapterBean: NovelDetailChapterBean? = null
    /**
     * Set only when the chapter list request succeeds. onChapterDetailDone checks it to ask for
     * the list again.
     */
    private var chapterListLoaded = false
    /**
     * picUrl and adLink hold the latest chapter response's ad picture and link.
     * onAdvertisementClicked opens adLink.
     */
    var picUrl: String = ""
    var adLink: String = ""



    override fun onAdvertisementClicked() {
        startAdvertDialogActivity(this@NovelReaderActivity, adLink)
        dismissAdvertisementPicture()
    }

    override fun onSettingStateChanged(hidden: Boolean) {

        LogUtil.i(TAG, "hidden?$hidden")
    }

    private val TAG = "NovelReaderActivity"
    override fun onCreate(savedInstanceState: Bundle?) {
        // The window feature and fullscreen flags come before super.onCreate so they are in place
        // before any content view is set, which requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        this.anid = intent.getStringExtra("anid")
        this.chaps = intent.getStringExtra("chaps")
        this.id = intent.getStringExtra("id")
        this.currentChapterId = this.id
        LogUtil.i(TAG, "anid:${anid},chaps:${chaps},id:${id}")
        // The two requests run independently. If the chapter arrives before the list,
        // onChapterDetailDone requests the list again.
        requestNovelChapterInfo(this.id, this.chaps, this.anid)
        requestNovelChapterList(anid)
    }


    /**
     * A non-empty anid selects the three-argument endpoint, and an empty one the two-argument
     * endpoint. Every argument passes through DesUtil.encrypt first. Both paths send their result
     * to onChapterDetailDone.
     */
    private fun requestNovelChapterInfo(id: String, chaps: String, anid: String) {
        if (anid.isNotEmpty()) {
            HttpCall.service.novelChapterInfo(
                DesUtil.encrypt(id),
                DesUtil.encrypt(chaps),
                DesUtil.encrypt(anid)
            )
                .compose(NetTransformer.transformer())
                .compose(ProgressTransformer(this))
                .subscribe(object : HttpObserver<NovelChapterInfoBean>() {
                    override fun success(result: NovelChapterInfoBean) {
                        onChapterDetailDone(result)
                    }

                    override fun onError(e: Throwable) {
                        if (e is ApiException) {
                            // An ApiException whose message contains both "书币" and "不够" opens
                            // shareForCoins before the default error handling runs.
                            if (e.msg.contains("书币") && e.msg.contains("不够")) {
                                share.shareForCoins(this@NovelReaderActivity)
                            }
                        }
                        super.onError(e)
                    }
                })
        } else {
            HttpCall.service.novelChapterInfo(
                DesUtil.encrypt(id),
                DesUtil.encrypt(chaps)
            )
                .compose(NetTransformer.transformer())
                .compose(ProgressTransformer(this))
                .subscribe(object : HttpObserver<NovelChapterInfoBean>() {
                    override fun success(result: NovelChapterInfoBean) {
                        onChapterDetailDone(result)
                    }

                    override fun onError(e: Throwable) {
                        if (e is ApiException) {
                            if (e.msg.contains("书币") && e.msg.contains("不够")) {
                                share.shareForCoins(this@NovelReaderActivity)
                            }
                        }
                        super.onError(e)

                    }
                })
        }
    }

    /**
     * A null result does nothing. A null info sets ContentStr to empty, and the chapter is still
     * marked current and reloaded.
     */
    private fun onChapterDetailDone(result: NovelChapterInfoBean?) {
        result?.apply {
            if (this.info == null) {
                ContentStr = ""
            }
            this.info?.trim()?.let { data ->
                var pContent: String = data
                // 去掉空段落，段落标签改为换行
                pContent = pContent.replace("<p>(&nbsp;)*</p>".toRegex(), "")
                // Example: "<p>a</p><p>&nbsp;</p><p>b</p>" loses its empty paragraph, giving
                // "<p>a</p><p>b</p>". Removing closing tags gives "<p>a<p>b", and dropping the
                // first opening tag gives "a<p>b". The remaining tag becomes "a<br/>b", which
                // fromHtml turns into "a" and "b" on separate lines.
                pContent = pContent.replace("</p>".toRegex(), "")
                pContent = pContent.replaceFirst("<p>".toRegex(), "")
                pContent = pContent.replace("<p>".toRegex(), "<br/>")
                // From API N, fromHtml takes a mode flag. Older versions use the single-argument
                // form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    ContentStr = Html.fromHtml(pContent, Html.FROM_HTML_MODE_LEGACY)
                        .toString()
                } else {
                    ContentStr = Html.fromHtml(pContent).toString()
                }
            }
            // Inside apply, id, chaps, title and anid name the result's members where the result
            // has them, and the activity's otherwise.
            this@NovelReaderActivity.currentChapterId = id
            this@NovelReaderActivity.mChapterNameText.text = chaps
            this@NovelReaderActivity.tv_novel_reader_chapter_name.text = title
            FileExist = true
            loadFile()
            // Setting the seek bar to 0 and loading from it opens each new chapter at its start.
            mMenuHolder.mSeekBar.setProgress(0)
            mTxtReaderView.loadFromProgress(mMenuHolder.mSeekBar.getProgress());
            if (!chapterListLoaded) {
                requestNovelChapterList(anid)
            }
            LogUtil.i(TAG, "result.pic:${result.pic},result.url:${result.url}")
            picUrl = result.pic
            adLink = result.url
            // A non-empty pic is loaded into the ad image, with crazy_girl_empty shown if loading
            // fails. An empty pic hides the ad.
            if (picUrl.isNotEmpty()) {
                Glide.with(this@NovelReaderActivity).load(picUrl)
                    .error(resources.getDrawable(R.drawable.crazy_girl_empty)).into(imgv_novel_reader_ad_pic)
                showAdvertisementPicture()
            } else {
                dismissAdvertisementPicture()
            }
        }
    }

    /**
     * These reader callbacks map the reader's next and previous chapter requests to the chapter
     * jumps below.
     */
    override fun onLoadNextChapterRequest() {
        jumpToNextChapter()
    }

    override fun onLoadPreviousChapterRequest() {
        jumpToPreChapter()
    }

    override fun jumpToPreChapter() {
        val pre = findOtherChapter(
            false,
            currentChapterId,
            novelDetailChapterBean?.items
        )
        // An equal id means findOtherChapter returned the current item at the list edge. A null
        // means the list is not loaded yet or the id is not in it. Either way there is no chapter
        // to move to.
        if (pre != null && currentChapterId != pre.id) {
            requestNovelChapterInfo(pre.id, pre.chaps, pre.anid)
        } else {
            ToastUtil.getInstance().showToast("已经是第一章啦!")
        }
    }

    override fun jumpToNextChapter() {
        val next = findOtherChapter(
            true,
            currentChapterId,
            novelDetailChapterBean?.items
        )

        // The same null and equal-id checks as jumpToPreChapter apply, and the toast reports the
        // last chapter instead.
        if (next != null && currentChapterId != next.id) {
            requestNovelChapterInfo(next.id, next.chaps, next.anid)
        } else {
            ToastUtil.getInstance().showToast("已经是最后一章啦!")
        }
    }

    /**
     * Scans the items in order and, on a match, takes the neighbour in the requested direction. At
     * an edge it returns the matched item itself. For ids [a,b,c], next from c gives c and
     * previous from a gives a, which the callers treat as no move. The loop does not stop at a
     * match, so when ids repeat, the last match decides. It returns null for a null or empty id, a
     * null or empty list, or an id not in the list.
     */
    private fun findOtherChapter(
        next: Boolean,
        currentId: String?,
        items: ArrayList<NovelDetailChapterContentBean>?
    ): NovelDetailChapterContentBean? {
        var targetItem: NovelDetailChapterContentBean? = null
        if (!currentId.isNullOrEmpty()) {

            items?.let { data ->
                if (data.isEmpty()) {
                    return@let
                }
                val dataSize = data.size

                for (index in 0 until dataSize) {
                    val item = data[index]
                    if (currentId == item.id) {
                        if (next) {
                            targetItem = if (index < data.size - 1) {
                                data[index + 1]
                            } else {
                                item
                            }
                        } else {
                            targetItem =
                                if (index > 0) {
                                    data[index - 1]
                                } else {
                                    data[index]
                                }
                        }
                    }
                }
            }
        }

        return targetItem
    }

    /**
     * Sends nothing for an empty anid. On success it stores the list that the chapter jumps search
     * and sets chapterListLoaded.
     */
    private fun requestNovelChapterList(anid: String) {
        if (anid.isNotEmpty()) {
            HttpCall.service.novelDetailSchapter(DesUtil.encrypt(anid))
                .compose(
                    NetTransformer.transformer()
                )
                .subscribe(object : HttpObserver<NovelDetailChapterBean>() {
                    override fun success(result: NovelDetailChapterBean) {
                        novelDetailChapterBean = result
                        chapterListLoaded = true
                    }

                    override fun onError(e: Throwable) {
                        if (e is ApiException) {
                            // The same coin-shortage check as the chapter request: the share flow
                            // opens, then the default error handling still runs.
                            if (e.msg.contains("书币") && e.msg.contains("不够")) {
                                share.shareForCoins(this@NovelReaderActivity)
                            }
                        }
                        super.onError(e)
                    }
                })
        }
    }

}
