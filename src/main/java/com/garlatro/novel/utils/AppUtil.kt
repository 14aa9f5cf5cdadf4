package com.garlatro.novel.utils

import android.content.Context

object AppUtil {

    /**
     * The versionName of this app's package, or "" when it has none.
     */
    fun getVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}
