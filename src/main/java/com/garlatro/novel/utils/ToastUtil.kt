package com.garlatro.novel.utils

import android.widget.Toast
import com.garlatro.novel.MyApplication

/**
 * Short toasts on the application context. showNewShort cancels the toast it showed last, so the
 * new text appears at once.
 */
class ToastUtil private constructor() {

    private var lastToast: Toast? = null

    companion object {
        val instance: ToastUtil by lazy { ToastUtil() }

        @JvmName("obtainInstance")
        fun getInstance(): ToastUtil = instance
    }

    fun showToast(msg: String) {
        lastToast = Toast.makeText(MyApplication.INSTANCE, msg, Toast.LENGTH_SHORT).apply { show() }
    }

    fun showNewShort(msg: String) {
        lastToast?.cancel()
        showToast(msg)
    }
}
