package com.garlatro.novel.utils

import android.content.Context
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File

/**
 * A content uri from the app's FileProvider (authority "<package>.fileprovider", paths in
 * res/xml/file_paths.xml) from Android 7 on, a file uri before it.
 */
object FileProvider7 {
    fun getUriForFile(context: Context, file: File): Uri =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        } else {
            Uri.fromFile(file)
        }
}
