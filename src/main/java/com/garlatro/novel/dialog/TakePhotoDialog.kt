/*
 * Drives a pick, crop and return flow for a square photo. show() asks for permissions, offers
 * camera or album through ItemsIosStyleDialog, and launches the chosen activity for a result. The
 * host activity must forward onActivityResult to setResult, which chains the camera or album
 * result into a crop and then hands the cropped file to TackFileListener. mTempPhotoPath is shared
 * state: the camera writes its shot there, then the crop step replaces it with a fresh path for
 * the output that gets delivered.
 */
package com.garlatro.novel.dialog

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import androidx.fragment.app.FragmentActivity

import com.garlatro.novel.utils.FileProvider7
import com.tbruyelle.rxpermissions2.RxPermissions

import java.io.File

class TakePhotoDialog(val mActivity: FragmentActivity, val mTackFileListener: TackFileListener) {

    /**
     * These codes pass through the host activity's results, so they must not clash with codes the
     * host uses itself.
     */
    private val miCameraRequestCode = 101
    private val miAlbumRequestCode = 102
    private val miCropRequestCode = 103
    /**
     * Kept across the camera round trip so the crop step can read the captured shot.
     */
    private var imageUri: Uri? = null
    private var mTempPhotoPath: String? = null

    /**
     * 展示对话框
     */
    fun show() {
        val rxPermissions = RxPermissions(mActivity)
        rxPermissions
            .request(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe{ granted ->
                if (granted) {
                    // The sheet appears only when every requested permission is granted; a denial
                    // does nothing.
                    ItemsIosStyleDialog(mActivity)
                        .setItems(arrayOf("拍照", "相册"))
                        .setOnItemClickListener { i, s ->
                            when (i) {
                                0 -> //调用相机
                                    openCamera()
                                1 -> //调用相册
                                    openAlbum()
                            }
                        }
                }
            }
    }

    /**
     * 打开相册
     */
    fun openAlbum() {
        val rxPermissions = RxPermissions(mActivity)
        rxPermissions
            .request(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe { aBoolean ->
                if (aBoolean) {
                    openAlbumIntent()
                }
            }
    }

    private fun openAlbumIntent() {
        val intent = Intent(Intent.ACTION_PICK, null)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        mActivity.startActivityForResult(intent, miAlbumRequestCode)
    }

    /**
     * 打开相机
     */
    fun openCamera() {
        // 先判断权限
        val rxPermissions = RxPermissions(mActivity)
        rxPermissions
            .request(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe { aBoolean ->
                if (aBoolean) {
                    openCameraIntent()
                }
            }
    }

    /**
     * 创建指定的相机拍照保存的路径文件
     */
    private fun initTempPhotoPath() {
        val paths = File(Environment.getExternalStorageDirectory().toString() + File.separator + "path" + File.separator + "photo" + File.separator)
        if (!paths.exists()) {
            paths.mkdirs()
        }
        // Millisecond timestamps give each capture and crop its own file, such as
        // <millis>_photo.jpeg under path/photo on external storage.
        val time = System.currentTimeMillis().toString() + "_photo.jpeg"
        val mTempFile = File(paths, time)
        mTempPhotoPath = mTempFile.absolutePath
    }

    private fun openCameraIntent() {
        initTempPhotoPath()
        // The camera saves the full image to the file behind this URI, which it receives through
        // EXTRA_OUTPUT.
        imageUri = FileProvider7.getUriForFile(mActivity, File(mTempPhotoPath))
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        mActivity.startActivityForResult(intent, miCameraRequestCode)
    }

    /**
     * 开始裁剪
     */
    private fun startPhotoZoom(uri: Uri?, size: Int) {
        // A new path is generated here, so after cropping mTempPhotoPath names the crop output,
        // not the camera shot.
        initTempPhotoPath()
        val intent = Intent("com.android.camera.action.CROP")
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(mTempPhotoPath)))
        // 设置裁剪
        intent.setDataAndType(uri, "image/*")
        // 可裁剪
        intent.putExtra("crop", "true")
        //x:y=1:1
        intent.putExtra("aspectX", 1)
        intent.putExtra("aspectY", 1)
        // setResult passes 150, so with a 1:1 aspect the crop asks for a 150 by 150 image.
        intent.putExtra("outputX", size)
        intent.putExtra("outputY", size)
        //去除黑边
        intent.putExtra("scale", true)
        intent.putExtra("scaleUpIfNeeded", true)
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        // 不在返回数据中携带图片
        intent.putExtra("return-data", false)
        mActivity.startActivityForResult(intent, miCropRequestCode)
    }

    fun setResult(requestCode: Int, resultCode:Int, data: Intent?) {
        // A cancelled or failed step ends the flow silently, with no listener call.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == miCameraRequestCode) {
            startPhotoZoom(imageUri, 150)
        } else if (requestCode == miAlbumRequestCode) {
            // The album returns the chosen image's URI in data.data; a null Intent stops the flow.
            if (data != null) {
                startPhotoZoom(data.data, 150)
            }
        } else if (requestCode == miCropRequestCode) {
            // The crop result ignores data and delivers the file the crop step wrote to
            // mTempPhotoPath.
            mTackFileListener.tackFile(File(mTempPhotoPath))
        }
    }

    interface TackFileListener {
        fun tackFile(file: File)
    }
}
