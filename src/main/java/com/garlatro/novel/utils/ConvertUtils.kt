package com.garlatro.novel.utils

import android.content.res.Resources
import android.util.TypedValue

/**
 * dp and sp to pixels, by the screen's display metrics.
 */
object ConvertUtils {

    fun dp2px(dp: Float): Int =
        (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics) + 0.5f).toInt()

    fun sp2px(sp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().displayMetrics)
}
