package com.garlatro.novel.utils

import android.view.View

/**
 * The time of the view's last handled click, kept in its tag; 0 before the first.
 */
fun View.getLastClickTime(): Long = tag as? Long ?: 0L

fun View.setLastClickTime(time: Long) {
    tag = time
}
