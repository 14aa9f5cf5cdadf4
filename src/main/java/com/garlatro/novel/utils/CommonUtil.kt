/*
 * Builds random strings, drawing each character uniformly from the 62 letters and digits in
 * OPEN_CHARS.
 */
package com.garlatro.novel.utils

import java.util.Random

/**
 * 公共常用方法
 */
object CommonUtil {
    //默认生成的字符串长度
    val DEFAULT_LENGTH = 16

    //可用的字符
    val OPEN_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"

    /**
     * 概述：生成随机字符串，长度为length，length不大于0时为DEFAULT_LENGTH
     */
    fun generateString(length: Int): String {
        val buffer = StringBuffer()
        val random = Random()
        // A zero or negative length falls back to 16, so generateString(0) returns 16 characters.
        val len = if (length <= 0) DEFAULT_LENGTH else length
        for (i in 0 until len) {
            buffer.append(OPEN_CHARS[random.nextInt(OPEN_CHARS.length)])
        }
        return buffer.toString()

    }
}
