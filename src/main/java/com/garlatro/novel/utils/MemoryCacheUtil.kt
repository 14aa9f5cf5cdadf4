/*
 * Measures and deletes the app's on-disk data, using only the Context passed in. getTotalCacheSize
 * sums the internal cache with the recursive getFolderSize, adds the external cache when storage
 * is mounted, and formats the byte count as a K/M/G/T string. cleanApplicationData runs five clean
 * steps, each removing only the direct entries of one directory. clearAllCache instead uses the
 * recursive deleteDir to remove the cache directories themselves.
 */
package com.garlatro.novel.utils

import android.content.Context
import android.os.Environment
import java.io.File
import java.math.BigDecimal

object MemoryCacheUtil {

    /**
     * 清除本应用的缓存、数据库、SharedPreference及files
     *
     * @param context 上下文
     */
    fun cleanApplicationData(context: Context) {
        this.cleanInternalCache(context)
        this.cleanExternalCache(context)
        this.cleanDatabases(context)
        this.cleanSharedPreference(context)
        this.cleanFiles(context)
    }
    /**
     * 获取cache下面文件的大小
     *
     * @param context 上下文
     * @return 缓存文件大小
     */
    fun getTotalCacheSize(context: Context): String {
        var cacheSize = getFolderSize(context.cacheDir)
        // The mounted check guards only the external part, so the internal cache is always
        // counted.
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            cacheSize += getFolderSize(context.externalCacheDir!!)
        }
        return getFormatSize(cacheSize.toDouble())
    }

    /**
     * Divides by 1024 step by step and picks the first unit whose next-larger value is below 1,
     * rounding half up to two places. For example, 1536 bytes is 1.5 KB and 0.0015 MB, giving
     * "1.50K", while 3145728 bytes is 3.0 MB, giving "3.00M".
     */
    private fun getFormatSize(size: Double): String {
        val kiloByte: Double = size / 1024
        val megaByte: Double = kiloByte / 1024
        if (megaByte < 1) {
            // Building from the string form keeps the digits Double prints, not its full binary
            // expansion.
            val resultKB: BigDecimal = BigDecimal(kiloByte.toString())
            return (resultKB.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "K")
        }
        val gigaByte: Double = megaByte / 1024
        if (gigaByte < 1) {
            val resultMB: BigDecimal = BigDecimal(megaByte.toString())
            return (resultMB.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "M")
        }
        val teraBytes: Double = gigaByte / 1024
        if (teraBytes < 1) {
            val resultGB: BigDecimal = BigDecimal(gigaByte.toString())
            return (resultGB.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "G")
        }
        val resultTB: BigDecimal = BigDecimal(teraBytes)
        return (resultTB.setScale(2, BigDecimal.ROUND_HALF_UP)
                .toPlainString() + "T")
    }

    /**
     * 取得文件夹大小
     *
     * @param file 文件
     * @return folderSize
     */
    fun getFolderSize(file: File): Long {
        var size: Long = 0
        try {
            // For a non-directory or unlistable file, listFiles returns null and !! throws. The
            // catch then returns the sum so far.
            val fileList = file.listFiles()!!
            for (i in fileList.indices) {
                // 如果下面还有文件
                size = if (fileList[i].isDirectory) {
                    size + getFolderSize(fileList[i])
                } else {
                    size + fileList[i].length()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return size
    }

    /**
     * 删除files
     *
     * @param context 上下文
     */
    fun cleanFiles(context: Context) {
        deleteFilesByDirectory(context.filesDir)
    }
    /**
     * 删除内部sharedPreference
     *
     * @param context 上下文
     */
    fun cleanSharedPreference(context: Context) {
        deleteFilesByDirectory(File("/data/data/" + context.packageName + "/shared_prefs"))
    }
    /**
     * 删除内部数据库
     *
     * @param context 上下文
     */
    fun cleanDatabases(context: Context) {
        deleteFilesByDirectory(File("/data/data/" + context.packageName + "/databases"))
    }
    /**
     * 清除外部cache下的内容(/mnt/sdcard/android/data/package/cache)
     *
     * @param context 上下文
     */
    fun cleanExternalCache(context: Context) {
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            deleteFilesByDirectory(context.externalCacheDir!!)
        }
    }

    /**
     * 清除所有缓存
     */
    fun clearAllCache(context: Context) {
        deleteDir(context.cacheDir)
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            deleteDir(context.externalCacheDir!!)
        }
    }


    /**
     * 递归删除目录及其下所有文件，传入文件时直接删除该文件
     * @param dir    目录或文件
     */
    fun deleteDir(dir: File): Boolean {
        // Children are deleted depth-first, so each directory is empty before its own delete call.
        if (dir.isDirectory) {
            val children = dir.list()!!
            for (i in children.indices) {
                val success = deleteDir(File(dir, children[i]))
                // The first failure propagates false upward, leaving the remaining siblings and
                // every ancestor in place.
                if (!success) {
                    return false
                }
            }
        }
        // 目录此时为空，可以删除
        return dir.delete()
    }
    /**
     * 清除内部缓存(/data/data/package/cache)
     *
     * @param context 上下文
     */
    fun cleanInternalCache(context: Context) {
        deleteFilesByDirectory(context.cacheDir)
    }
    /**
     * 删除方法 这里只会删除某个文件夹下的文件，如果传入的directory是个文件，将不做处理
     *
     * @param directory 目录
     */
    private fun deleteFilesByDirectory(directory: File?) {
        // A null, missing or non-directory argument does nothing.
        if (directory != null && directory.exists() && directory.isDirectory) {
            val files = directory.listFiles()!!
            val count = files.size
            for (i in 0 until count) {
                val item = files[i]
                // The result is ignored, and File.delete removes a directory only when it is
                // empty, so non-empty subdirectories stay.
                item.delete()
            }
        }
    }
}
