/*
 * Collects the context, channels, column count and ShareBean, then build makes a ShareDialog whose
 * tap dismisses it and hands the bean to a SharePresenter method chosen by the channel type.
 */
package com.garlatro.novel.share.view

import android.app.Activity
import android.content.Context

import com.garlatro.novel.share.ShareProxy
import com.garlatro.novel.share.model.ShareBean
import com.garlatro.novel.share.presenter.SharePresenter

class ShareDialogBuilder {

    private var context: Context? = null
    /**
     * Left empty, the dialog shows no channels.
     */
    private var shareChannels = IntArray(0)
    private var column = 4
    private var model: ShareBean? = null

    fun setContext(context: Context): ShareDialogBuilder {
        this.context = context
        return this
    }

    /**
     * Channel types in the order shown: 0 WeChat, 1 Moments, 2 QQ, 3 QZone, 4 Weibo.
     */
    fun setShareChannels(shareChannels: IntArray): ShareDialogBuilder {
        this.shareChannels = shareChannels
        return this
    }

    fun setColumn(column: Int): ShareDialogBuilder {
        this.column = column
        return this
    }

    fun setModel(model: ShareBean): ShareDialogBuilder {
        this.model = model
        return this
    }

    /**
     * context must be an Activity: the share result returns to it.
     */
    fun build(): IShareView {
        // Throws ClassCastException if setContext got a non-Activity, and the next line throws
        // NullPointerException if setModel was never called.
        val activity = context as Activity
        val bean = model!!
        // The type-array overload, so cells use the dialog's built-in colours and names.
        val shareView = ShareDialog().createShareDialog(activity, shareChannels, column)
        shareView.setOnShareClickListener(object : ShareProxy.OnShareClickListener {
            override fun onShareClick(type: Int) {
                shareView.dismissDialog()
                // A new presenter per tap, made after the dialog is dismissed; a type outside 0 to
                // 4 creates it but calls none of its methods.
                val presenter = SharePresenter.start(activity)
                when (type) {
                    0 -> presenter.onShareWx(bean)
                    1 -> presenter.onShareWxCircle(bean)
                    2 -> presenter.onShareQQ(bean)
                    3 -> presenter.onShareQZone(bean)
                    4 -> presenter.onShareWeiBo(bean)
                }
            }
        })
        return shareView
    }
}
