/*
 * Glide helpers: a plain load into a view, and a load cropped to the view then blurred by repeated
 * downscaling.
 */
package com.garlatro.novel.utils

import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import java.security.MessageDigest

object GlideUtils {

    /**
     * A null view is skipped.
     */
    fun load(url: String?, iv: ImageView?) {
        if (iv == null) {
            return
        }
        // Glide.with(iv) ties the request to the view's lifecycle.
        Glide.with(iv).load(url).into(iv)
    }

    /**
     * The picture cropped to the view and blurred.
     */
    fun loadBlurry(iv: ImageView, url: String) {
        // CenterCrop runs first, so the blur works on the cropped bitmap.
        Glide.with(iv).load(url).transform(CenterCrop(), BlurTransformation).into(iv)
    }

    /**
     * Halving four times averages 16 x 16 blocks; scaling back up with filtering smooths them.
     */
    private object BlurTransformation : BitmapTransformation() {
        private val ID = "com.garlatro.novel.utils.GlideUtils.BlurTransformation".toByteArray(Key.CHARSET)

        override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
            var small = toTransform
            repeat(4) {
                // maxOf keeps each side at least 1; 800 x 600 goes to 400 x 300, 200 x 150, 100 x
                // 75, then 50 x 37.
                small = Bitmap.createScaledBitmap(small, maxOf(1, small.width / 2), maxOf(1, small.height / 2), true)
            }
            return Bitmap.createScaledBitmap(small, toTransform.width, toTransform.height, true)
        }

        override fun updateDiskCacheKey(messageDigest: MessageDigest) {
            // A fixed ID gives blurred results their own disk cache key.
            messageDigest.update(ID)
        }
    }
}
