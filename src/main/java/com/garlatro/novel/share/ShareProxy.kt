package com.garlatro.novel.share

import android.app.Activity

import com.garlatro.novel.share.model.AppId

/**
 * Keeps the app ids the share targets are sent under.
 */
class ShareProxy private constructor() {

    var appId: AppId? = null
        private set

    /**
     * ids in the order QQ, WeChat, Weibo.
     */
    fun init(activity: Activity, ids: Array<String>) {
        appId = AppId(ids[0], ids[1], ids[2])
    }

    interface OnShareClickListener {
        /**
         * type: 0 WeChat, 1 Moments, 2 QQ, 3 QZone, 4 Weibo
         */
        fun onShareClick(type: Int)
    }

    companion object {
        private val proxy = ShareProxy()

        @JvmStatic
        fun getInstance(): ShareProxy {
            return proxy
        }
    }
}
