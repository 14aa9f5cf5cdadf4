/*
 * Holds app-wide keys, identifiers and storage paths in one singleton whose properties are set
 * when the object is first accessed. Sixteen properties are readable everywhere but reassignable
 * only inside the object, five have public setters, and four are read-only. BASE_URL reads a
 * string resource through MyApplication.INSTANCE, so that instance must be ready before anything
 * first touches AppConstants.
 */
package com.garlatro.novel.app

import android.os.Environment
import com.garlatro.novel.MyApplication
import com.garlatro.novel.R
import java.io.File

// App-wide string constants and their accessors.
object AppConstants {

    var KEY_USER_MOBILE: String? = "key_user_mobile"
        private set
    var qidongyeadname: String? = "qidongyead"
        private set
    var WX_Lianxi: String = "YOUR_WX_LIANXI"
        private set
    var QQ_Lianxi: String = "YOUR_QQ_LIANXI"
        private set

    var BASE_URL: String = MyApplication.INSTANCE.getString(R.string.base_url)
        private set

    /**
     * Takes BASE_URL's value once at initialization, so it depends on BASE_URL being declared
     * above it, and any later reassignment of BASE_URL does not reach it.
     */
    var YUMIN: String? = BASE_URL
        private set
    var KEY_FIRST_START: String? = "key_first_start"
        private set

    var ACTIVEMQ_URL: String? = "YOUR_ACTIVEMQ_URL"
        private set
    var QUEUE_NAME: String? = "YOUR_QUEUE_NAME"
        private set


    //微信相关
    var WECHAT_APP_ID: String = "YOUR_WECHAT_APP_ID"
    //QQ相关
    var QQ_APP_ID: String = "YOUR_QQ_APP_ID"
    //微博相关
    var WEIBO_APP_ID: String = "YOUR_WEIBO_APP_ID"



    //QQ
    var QQ_APP_KEY: String = "YOUR_QQ_APP_KEY"


    var WECHAT_APP_SECRET: String = "YOUR_WECHAT_APP_SECRET"

    var BUGLY_APP_ID: String? = "YOUR_BUGLY_APP_ID"
        private set


    //用户相关
    var KEY_USER_IS_LOGIN: String? = "key_user_is_login"
        private set
    var KEY_USER_INFO: String? = "key_user_info"
        private set
    var KEY_USER_OPENID: String? = "key_user_openid"
        private set


    /**
     * Built once from the external storage root and ends with a separator, so names can be
     * appended directly.
     */
    val APP_BASE_STORAGE_PATH: String? = Environment.getExternalStorageDirectory()
            .toString() + File.separator + "Novelapp" + File.separator
    /**
     * Relies on that trailing separator and yields a path such as root/Novelapp/tempImages with no
     * separator at the end.
     */
    val IMAGE_TEMP_STORAGE_PATH: String? = APP_BASE_STORAGE_PATH + "tempImages"


    //阿里
    var ALI_APP_ID: String? = "YOUR_ALI_APP_ID"
        private set
    var ALI_RSA2_PRIVATE: String? = "YOUR_ALI_RSA2_PRIVATE"
        private set


    //支付结果
    var ACTION_WECHAT_PAY_RESULT: String? = "com.garlatro.novel.ACTION_WECHAT_PAY_RESULT"
        private set


    val yonghuxieyi: String? = "用户协议"
    val yonghuyinsi: String? = "隐私政策"


}
