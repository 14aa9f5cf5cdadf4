/*
 * Converts between Base64 text and Android bitmaps. Decoding feeds the Base64 bytes to
 * BitmapFactory. Encoding compresses the bitmap as JPEG into a byte buffer and Base64-encodes
 * those bytes.
 */
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

import java.io.ByteArrayOutputStream
import java.io.IOException

object Base64BitmapUtil {

    /**
     * base 64 string 转换成bitmap
     *
     * @param base64Data base64 字符串
     * @return bitmap
     */
    fun base64ToBitmap(base64Data: String): Bitmap {
        // Base64.DEFAULT is the same flag set that bitmapToBase64 uses for encoding, so its output
        // can be passed back here.
        val iconByteArray = Base64.decode(base64Data, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(iconByteArray, 0, iconByteArray.size)
    }

    /**
     * bitmap 转换成base 64 String
     *
     * @param bitmap
     * @return base64字符串
     */
    fun bitmapToBase64(bitmap: Bitmap?): String? {
        var result: String? = null
        var baos: ByteArrayOutputStream? = null
        try {
            // A null bitmap skips all work, and the method returns null.
            if (bitmap != null) {
                baos = ByteArrayOutputStream()
                // Quality 100 keeps the most detail, but JPEG output has no alpha channel.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                baos.flush()
                baos.close()
                val bitmapBytes: ByteArray = baos.toByteArray()
                // With Base64.DEFAULT, the encoded text contains line breaks.
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                if (baos != null) {
                    baos.flush()
                    baos.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return result
    }


}
