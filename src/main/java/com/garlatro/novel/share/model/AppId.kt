/*
 * Serializable holder for three app id strings: qq, wechat and weibo.
 */
package com.garlatro.novel.share.model

import java.io.Serializable

class AppId(var qq: String,
            var wechat: String,
            var weibo: String) : Serializable {
    companion object {
        private val serialVersionUID = -7293755653343866205L
    }
}
