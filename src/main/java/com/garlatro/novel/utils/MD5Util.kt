package com.garlatro.novel.utils

import java.security.MessageDigest

object MD5Util {

    /**
     * MD5 of the bytes as 32 upper-case hex digits, the form WeChat Pay signs with.
     */
    fun encrypt(bytes: ByteArray): String =
        MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02X".format(it) }
}
