package com.garlatro.novel.app

import android.os.Environment
import java.io.File

// App-wide string constants and their accessors.
object AppConstants {

    /**
     * Private setters mean only code inside this object can assign these values.
     */
    var Mobile: String? = null
        private set
    var Qidongyeadname: String? = null
        private set
    var WX_Lianxi: String? = null
        private set
    var QQ_Lianxi: String? = null
        private set

    var BASE_URL: String? = null
        private set

    var YUMIN: String? = null
        private set
    var First: String? = null
        private set

    var ACTIVEMQ_URL: String? = null
        private set
    var QUEUE_NAME: String? = null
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

    var BUGLY_APP_ID: String? = null
        private set


    //用户相关
    var KEY_USER_IS_LOGIN: String? = null
        private set
    var KEY_USER_INFO: String? = null
        private set
    var KEY_USER_OPENID: String? = null
        private set


    /**
     * Evaluated once, on first access to AppConstants. The trailing separator lets other paths
     * append a name directly.
     */
    val APP_BASE_STORAGE_PATH: String? = Environment.getExternalStorageDirectory()
            .toString() + File.separator + "Novelapp" + File.separator
    /**
     * Must stay below APP_BASE_STORAGE_PATH because initializers run in declaration order. Moved
     * above it, this would read "nulltempImages". The result has no trailing separator.
     */
    val IMAGE_TEMP_STORAGE_PATH: String? = APP_BASE_STORAGE_PATH + "tempImages"


    //阿里
    var ALI_APP_ID: String? = null
        private set
    var ALI_RSA2_PRIVATE: String? = null
        private set


    //支付结果
    var ACTION_WECHAT_PAY_RESULT: String? = null
        private set


    val yonghuxieyi: String? = "用户协议"
    val yonghuyinsi: String? = "隐私政策"


}
