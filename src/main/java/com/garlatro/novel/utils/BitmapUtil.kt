/*
 * Converts bitmaps to and from Base64 text and writes images to files, either from a bitmap in
 * memory or by downloading a URL. Encoding compresses to JPEG at quality 40, while saveBitmap
 * writes JPEG at quality 100. bitmapToBase64 and saveBitmap print and swallow IOExceptions, but
 * saveImg lets them reach the caller.
 */
package com.garlatro.novel.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL

object BitmapUtil {

    /**
     * bitmap转为base64
     */
    fun bitmapToBase64(bitmap: Bitmap): String {
        // Returned empty if compression or encoding throws an IOException.
        var result = ""

        val baos = ByteArrayOutputStream()
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos)

            baos.flush()
            baos.close()

            val bitmapBytes = baos.toByteArray()
            result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                baos.flush()
                baos.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        return result
    }

    /**
     * base64转为bitmap
     */
    fun base64ToBitmap(strBase64: String): Bitmap {
        // Base64.decode throws IllegalArgumentException on malformed input.
        val bitmapArray = Base64.decode(strBase64.toByteArray(), Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.size)
    }


    fun saveBitmap(bitmap: Bitmap, path: String) {
        try {
            val stream = FileOutputStream(path)

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            stream.close()

        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    @Throws(IOException::class)
    fun saveImg(img_href: String, path: String): String {
        // An empty link returns an empty string before any network or file access.
        if (img_href.length == 0) return ""

        val url = URL(img_href)
        val con = url.openConnection()
        val `is` = con.getInputStream()
        val f = File(path)
        if (f.exists()) f.delete()
        val os = FileOutputStream(path)
        try {
            val bs = ByteArray(1024 * 8)
            var len = `is`.read(bs)
            // read returns -1 at end of stream, so the loop copies 8 KB chunks until then.
            while (len > 0) {
                os.write(bs, 0, len)
                len = `is`.read(bs)
            }
        } finally {
            `is`.close()
            os.close()
        }
        return path
    }
}
