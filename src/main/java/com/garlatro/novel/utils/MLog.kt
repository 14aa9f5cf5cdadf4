/*
 * Configures the Logger library and forwards to it. init must run first: it builds a pretty format
 * strategy tagged AppLog and registers one Android adapter. The other methods pass a message,
 * optional format arguments and a throwable on to Logger.
 */
package com.garlatro.novel.utils

import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy

object MLog {
    fun init() {
        val formatStrategy = PrettyFormatStrategy.newBuilder() //不显示线程信息
                .showThreadInfo(false) //要显示的要执行方法的方法数
                .methodCount(0) //设置日志调用堆栈的偏移量
                .methodOffset(7) //日志前缀（全局标签）
                .tag("AppLog")
                .build()
        // isLoggable returns false for every priority and tag, so this adapter prints nothing it
        // receives.
        Logger.addLogAdapter(object : AndroidLogAdapter(formatStrategy) {
            override fun isLoggable(priority: Int, tag: String?): Boolean {
                return false
            }
        })
    }

    /**
     * A null args array becomes an empty vararg list.
     */
    fun d(msg: String, args: Array<Any>? = null) {
        Logger.d(msg, *(args ?: arrayOf()))
    }

    fun e(msg: String, throwable: Throwable) {
        Logger.e(throwable, msg)
    }

    fun e(msg: String, args: Array<Any>? = null, throwable: Throwable) {
        Logger.e(throwable, msg, *(args ?: arrayOf()))
    }


    /**
     * Json数据格式化输出
     */
    fun json(json: String) {
        Logger.json(json)
    }
}
