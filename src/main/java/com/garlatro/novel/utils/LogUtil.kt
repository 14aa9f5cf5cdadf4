package com.garlatro.novel.utils

import android.util.Log

/**
 * Every method checks LOGGABLE on each call, so setting it to false at runtime silences all later
 * output at once.
 */
object LogUtil {
    /**
     * 日志输出全局开关，默认开启
     *
     * @属性
     */
    var LOGGABLE = true


    /**
     * 默认tag，默认DEFAULT_LOG
     *
     * @属性
     */
    val DEFAULT_TAG = "DEFAULT_LOG"

    /**
     * Debug 日志输出
     *
     * @param tag 自定义tag
     * @param str 日志内容
     */
    fun d(tag: String, str: String) {
        if (LOGGABLE) {
            Log.d(tag, "" + str)
        }
    }

    /**
     * Debug 日志输出
     *
     * @param str 日志内容
     */
    fun d(str: String) {
        // The single-argument overloads always log under DEFAULT_TAG.
        if (LOGGABLE) {
            Log.d(DEFAULT_TAG, "" + str)
        }
    }

    /**
     * warn 日志输出
     *
     * @param tag 日志类型
     * @param str 日志内容
     */
    fun w(tag: String, str: String) {
        if (LOGGABLE) {
            Log.w(tag, "" + str)
        }
    }

    /**
     * warn 日志输出
     *
     * @param str 日志内容
     */
    fun w(str: String) {
        if (LOGGABLE) {
            Log.w(DEFAULT_TAG, "" + str)
        }
    }

    /**
     * Error 日志输出
     *
     * @param tag 日志类型
     * @param str 日志内容
     */
    fun e(tag: String, str: String) {
        if (LOGGABLE) {
            Log.e(tag, "" + str)
        }
    }

    /**
     * Error 日志输出
     *
     * @param tag 日志类型
     * @param msg 日志内容
     * @param e   异常
     */
    fun e(tag: String, msg: String, e: Throwable) {
        if (LOGGABLE) {
            // The throwable is handed to Log.e, so its stack trace is printed after the message.
            Log.e(tag, "" + msg, e)
        }
    }

    /**
     * Error 日志输出
     *
     * @param str 日志内容
     */
    fun e(str: String) {
        if (LOGGABLE) {
            Log.e(DEFAULT_TAG, "" + str)
        }
    }

    /**
     * Info 日志输出
     *
     * @param tag 日志类型
     * @param str 日志内容
     */
    fun i(tag: String, str: String) {
        if (LOGGABLE) {
            Log.i(tag, "" + str)
        }
    }

    /**
     * Info 日志输出
     *
     * @param str 日志内容
     */
    fun i(str: String) {
        if (LOGGABLE) {
            Log.i(DEFAULT_TAG, "" + str)
        }
    }

    /**
     * Verbose 日志输出
     *
     * @param tag 日志类型
     * @param str 日志内容
     */
    fun v(tag: String, str: String) {
        if (LOGGABLE) {
            Log.v(tag, "" + str)
        }
    }

    /**
     * Verbose 日志输出
     *
     * @param str 输出内容
     */
    fun v(str: String) {
        if (LOGGABLE) {
           Log.v(DEFAULT_TAG, "" + str)
        }
    }

}
