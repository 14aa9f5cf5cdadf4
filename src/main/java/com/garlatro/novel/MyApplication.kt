/*
 * Sets up process-wide state at startup. It restores a saved login from an encrypted JSON
 * preference, builds the Room database, and makes sure the WeChat API object exists, fetching app
 * settings from the server when none are stored. userInfo and isLogin hold the login state in
 * memory, and saveUserInfo and deleteUserInfo keep them in step with the preferences. A failed
 * settings request is retried through the main-thread handler up to RETRY_TIME times, six seconds
 * apart, and destroying MainActivity cancels any queued retry.
 */
package com.garlatro.novel

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Process

import androidx.room.Room

import com.google.gson.Gson
import com.gt.doubledisplay.http.rxjava.observable.NetTransformer
import com.garlatro.novel.app.AppConstants
import com.garlatro.novel.bean.UserInfo
import com.garlatro.novel.bean.pay.AppSettingParamBean
import com.garlatro.novel.database.NovelDatabase
import com.garlatro.novel.database.table.AppSettingTable
import com.garlatro.novel.net.HttpCall
import com.garlatro.novel.rx.HttpObserver
import com.garlatro.novel.utils.DesUtil
import com.garlatro.novel.utils.LogUtil
import com.garlatro.novel.utils.Preference
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class MyApplication : Application() {

    val TAG = MyApplication::class.java.simpleName

    /**
     * Decoded user from the stored preference, or null when logged out; always set together with
     * isLogin.
     */
    var userInfo: UserInfo? = null

    var isLogin = false

    var count: Int = 0

    companion object {
        /**
         * Assigned at the start of onCreate; because it is lateinit, reading it earlier throws.
         */
        lateinit var INSTANCE: MyApplication
            private set

        /**
         * Holds the most recently created activity, updated by the lifecycle callbacks registered
         * in onCreate.
         */
        var currentActivity: Activity? = null
    }

    override fun onCreate() {
        super.onCreate()
        // Set first so that anything reaching INSTANCE during the rest of startup finds it.
        INSTANCE = this

        CrashReport.initCrashReport(applicationContext, AppConstants.BUGLY_APP_ID, true)


        // An empty result means no saved user; otherwise the value is the JSON that saveUserInfo
        // encrypted with DesUtil.
        val userStr = Preference(AppConstants.KEY_USER_INFO, "").getValue(null, null)
        LogUtil.e(TAG, "userStr: $userStr")
        if (userStr.isNotEmpty()) {
            // Any failure to decrypt or parse wipes all stored login keys, so the next start also
            // treats the user as logged out.
            try {
                userInfo = Gson().fromJson(
                    DesUtil.decrypt(userStr),
                    UserInfo::class.java
                )
                LogUtil.i(TAG, "userinfoStr:$userInfo")
                isLogin = true
                // Writes the login flag so the preferences match the restored in-memory state.
                Preference(AppConstants.KEY_USER_IS_LOGIN, false).setValue(
                    null, null, true
                )
            } catch (e: Exception) {
                e.printStackTrace()
                userInfo = null
                isLogin = false
                deleteUserInfo()
            }
        } else {
            this.isLogin = false
            deleteUserInfo()
        }
        // The database must exist before the settings query on the next line, which runs on the
        // main thread.
        initDb()
        val query = novelDatabase!!.searchRecordDao().queryAppSetting()
        // A stored row with a non-empty app_id skips the network call; a missing row or an empty
        // app_id triggers retrieveNovelSetting.
        if (query != null) {
            if (query.app_id != null && query.app_id!!.isNotEmpty()) {
                api = WXAPIFactory.createWXAPI(this, AppConstants.WECHAT_APP_ID, true)
            } else {
                retrieveNovelSetting()
            }
        } else {
            retrieveNovelSetting()
        }

        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(
                act: Activity,
                bundle: Bundle?
            ) {
                currentActivity = act
            }

            override fun onActivityStarted(act: Activity) {

            }

            override fun onActivityResumed(act: Activity) {

            }

            override fun onActivityPaused(act: Activity) {

            }

            override fun onActivityStopped(act: Activity) {

            }

            override fun onActivitySaveInstanceState(
                act: Activity,
                bundle: Bundle
            ) {

            }

            override fun onActivityDestroyed(act: Activity) {
                // drop pending retries once the main screen is gone
                if (act is MainActivity) {
                    handler?.let {
                        it.removeCallbacksAndMessages(null)
                    }
                }
            }
        })
    }

    var api: IWXAPI? = null

    var novelDatabase: NovelDatabase? = null

    /**
     * Counts retries of retrieveNovelSetting; it is never reset, so the limit applies once per
     * process.
     */
    var currentRetryTime = 0

    val MSG_ID_GET_APP_SETTING = 101
    val RETRY_TIME = 3
    /**
     * Created during application construction on the main thread, so it posts to the main looper;
     * a delayed MSG_ID_GET_APP_SETTING message reruns retrieveNovelSetting.
     */
    val handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            when (msg!!.what) {
                MSG_ID_GET_APP_SETTING -> {
                    retrieveNovelSetting()
                }
            }
        }
    }

    /**
     * Main-thread queries are allowed because onCreate and the request callback call the DAO
     * directly.
     */
    private fun initDb() {
        novelDatabase =
            Room.databaseBuilder(applicationContext, NovelDatabase::class.java, "room_novel.db")
            .allowMainThreadQueries()
            .build()

    }

    /**
     * Clears the four login-related preference keys and the in-memory state; it runs when no valid
     * saved user exists.
     */
    fun deleteUserInfo() {
        Preference.clearPreference(AppConstants.KEY_USER_INFO)
        Preference.clearPreference(AppConstants.KEY_USER_IS_LOGIN)
        Preference.clearPreference(AppConstants.KEY_USER_OPENID)
        Preference.clearPreference(AppConstants.KEY_USER_MOBILE)
        isLogin = false
        userInfo = null
    }

    /**
     * Persists the user encrypted in the format that onCreate decrypts on the next start.
     */
    fun saveUserInfo(result: UserInfo) {

        userInfo = result
        isLogin = true
        Preference(
            AppConstants.KEY_USER_INFO,
            ""
        ).setValue(
            null, null, DesUtil.encrypt(Gson().toJson(result))
        )
        Preference(
            AppConstants.KEY_USER_IS_LOGIN,
            false
        ).setValue(null, null, true)
    }

    fun appExit() {
        val pid = Process.myPid()
        Process.killProcess(pid)
    }

    fun appExitHoutai(pid: Int) {
        // A pid of -1 is ignored.
        if (pid == -1) return
        Process.killProcess(pid)
    }

    private fun retrieveNovelSetting() {
        HttpCall.service.retrieveWechatParam()
            .compose(NetTransformer.transformer<AppSettingParamBean>())
            .subscribe(object : HttpObserver<AppSettingParamBean>() {
                override fun success(result: AppSettingParamBean) {
                    // Only a result with both app_id and app_secret replaces the table; deleting
                    // first keeps at most one settings row.
                    if (!result.app_id.isNullOrEmpty() && !result.app_secret.isNullOrEmpty()) {
                        //update table
                        novelDatabase!!.searchRecordDao().deleteAllAppSetting()
                        novelDatabase!!.searchRecordDao().insertAppSetting(
                            AppSettingTable(
                                result.app_id,
                                result.app_secret,
                                result.mch_id,
                                result.mch_key
                            )
                        )
                    }
                    // Runs whether or not the result was complete enough to store.
                    api = WXAPIFactory.createWXAPI(this@MyApplication, AppConstants.WECHAT_APP_ID, true)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // With RETRY_TIME 3, the first failure plus three retries make four requests
                    // in all; after that, failures schedule nothing.
                    if (currentRetryTime < RETRY_TIME) {
                        ++currentRetryTime
                        handler?.let {
                            // Removing any queued message first keeps a single pending retry, 6000
                            // ms out.
                            handler?.removeMessages(
                                MSG_ID_GET_APP_SETTING
                            )
                            handler?.sendEmptyMessageDelayed(
                                MSG_ID_GET_APP_SETTING,
                                6000
                            )
                        }

                    }
                }
            })
    }


}
