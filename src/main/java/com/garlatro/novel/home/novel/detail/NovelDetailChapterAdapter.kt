/*
 * Lists a book's chapters with a price on paid ones and plays a chapter's audio through the
 * hosting NovelDetailActivity's MediaPlayer. convert draws each row from playPosition and records
 * that row's loading indicator in aviByPosition. startPlay charges the local balance for paid
 * chapters, then either stops the current chapter or starts preparing another one. It ends by
 * redrawing every row and requesting the chapter's info. The context must be a NovelDetailActivity
 * with a non-null mediaPlayer, and startPlay on a paid chapter also needs
 * MyApplication.INSTANCE.userInfo to be set.
 */
package com.garlatro.novel.home.novel.detail

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gt.doubledisplay.http.rxjava.observable.NetTransformer
import com.garlatro.novel.MyApplication
import com.garlatro.novel.R
import com.garlatro.novel.bean.netbean.NovelChapterInfoBean
import com.garlatro.novel.bean.netbean.NovelDetailChapterContentBean
import com.garlatro.novel.bean.netbean.NovelDetailContentBean
import com.garlatro.novel.net.HttpCall
import com.garlatro.novel.rx.HttpObserver
import com.garlatro.novel.share.share
import com.garlatro.novel.utils.DesUtil
import com.garlatro.novel.utils.ToastUtil
import com.wang.avi.AVLoadingIndicatorView

/**
 * 章节内容的adapter
 */
class NovelDetailChapterAdapter(layoutResId: Int, var data: ArrayList<NovelDetailChapterContentBean>, val novelDetailContentBean: NovelDetailContentBean?) : BaseQuickAdapter<NovelDetailChapterContentBean, BaseViewHolder>(layoutResId, data) {
    /**
     * -1 means nothing is playing; otherwise it is the adapter position whose row shows the
     * animation.
     */
    var playPosition = -1
    /**
     * Entries are added under layout position as rows bind and are never removed here.
     */
    var aviByPosition: MutableMap<Int, AVLoadingIndicatorView> = HashMap()
    override fun convert(helper: BaseViewHolder, item: NovelDetailChapterContentBean) {
        helper.setText(R.id.tv_novel_detail_chapter_text, item.title)
                .setGone(R.id.iv_novel_detail_go, false)
        novelDetailContentBean?.apply {
            // Rows before paychapter are free: with paychapter "3", positions 0, 1 and 2 get empty
            // price text and position 3 onward shows money.
            if (helper.layoutPosition < paychapter.toInt()) {
                helper.setText(R.id.tv_novel_detail_chapter_money, "")
            } else {
                helper.setText(R.id.tv_novel_detail_chapter_money, "${money}书币")
            }
        }
        // Only the row at playPosition swaps its play icon for the loading indicator.
        if (playPosition == helper.layoutPosition) {
            //开启动画
            helper.setGone(R.id.avi_novel_detail_chapter, true)
                    .setGone(R.id.iv_novel_detail_play, false)
        } else {
            helper.setGone(R.id.avi_novel_detail_chapter, false)
                    .setGone(R.id.iv_novel_detail_play, true)

        }
        aviByPosition[helper.layoutPosition] = helper.getView(R.id.avi_novel_detail_chapter)
    }

    fun startPlay(position: Int) {
        if (novelDetailContentBean == null) return
        //支付
        novelDetailContentBean.apply {
            if (paychapter.toInt() <= position) {
                // Balances are stored as strings and compared as floats; if the balance is short,
                // it opens the share-for-coins flow and returns with playback unchanged.
                if (MyApplication.INSTANCE.userInfo!!.money.toFloat() < money.toFloat()) {
                    share.shareForCoins(mContext as NovelDetailActivity)
                    return
                } else {
                    // The deduction is written back as a float string, so "10.0" minus "2" stores
                    // "8.0".
                    MyApplication.INSTANCE.userInfo!!.money = (MyApplication.INSTANCE.userInfo!!.money.toFloat() - money.toFloat()).toString()
                }
            }
        }
        val mediaPlayer = (mContext as NovelDetailActivity).mediaPlayer!!
        val aviLoadingIndicatorView = aviByPosition.get(position)
        //隐藏播放
        if (playPosition != -1) {
            // The previous row's indicator is hidden before either branch, so at most one
            // animation runs.
            aviByPosition.get(playPosition)?.hide()
        }
        //同一个点击  ,点击关闭
        if (playPosition == position) {
            playPosition = -1
            aviLoadingIndicatorView?.hide()
            if (mediaPlayer.isPlaying) {
                mediaPlayer.pause()
            }
        } else {//不同点击，点击播放
            // 开启动画
            aviLoadingIndicatorView?.show()
            //赋值
            playPosition = position
            //播放音乐

            if (mediaPlayer.isPlaying) {
                mediaPlayer.pause()
            }

            val info = getItem(playPosition)!!.info
            // reset returns the player to idle so that a new data source can be set after pausing
            // the old one.
            mediaPlayer.reset()
            //准备好后开始播放，除非这期间已停止或换了章节；出错时结束播放状态并提示
            mediaPlayer.setOnPreparedListener { if (playPosition == position) it.start() }
            // This lambda is shared by the async error listener and the synchronous catch below.
            val failed = {
                playPosition = -1
                ToastUtil.getInstance().showToast("暂时无法播放，请稍后重试！")
            }
            mediaPlayer.setOnErrorListener { _, _, _ ->
                failed()
                notifyDataSetChanged()
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // its completion listener.
                true
            }
            try {
                //异步准备，不阻塞界面
                mediaPlayer.setDataSource(info)
                mediaPlayer.prepareAsync()
            } catch (e: Exception) {
                e.printStackTrace()
                // No redraw here, because the notifyDataSetChanged after the branches runs next.
                failed()
            }
        }
        notifyDataSetChanged()
        val chapterInfo = data.get(position)
        // This request runs on every call, stop included, and each argument is passed through
        // DesUtil.encrypt first.
        HttpCall.service.novelChapterInfo(DesUtil.encrypt(chapterInfo.id), DesUtil.encrypt(chapterInfo.chaps), DesUtil.encrypt(chapterInfo.anid))
                .compose(NetTransformer.transformer<NovelChapterInfoBean>())
                .subscribe(object : HttpObserver<NovelChapterInfoBean>() {
                    override fun success(result: NovelChapterInfoBean) {

                    }
                })
    }

}
