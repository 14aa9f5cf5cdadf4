package com.garlatro.novel.home

import android.content.Intent
import com.garlatro.novel.MyApplication
import com.garlatro.novel.membership.commonui.LoginActivity
import com.trello.rxlifecycle3.components.support.RxFragment

abstract class BaseHomeFourFragment : RxFragment() {
    /**
     * Set while the base constructor runs, so the subclass override runs before the subclass's own
     * fields are initialised. It must not read them.
     */
    var isTopTransparent = setDefaultTopTransparent()

    abstract fun setDefaultTopTransparent(): Boolean

    /**
     * The stored user info is deleted even when there is no current activity and the login screen
     * is never started.
     */
    fun gotoLoginAct() {
        val intent: Intent = Intent(MyApplication.currentActivity, LoginActivity::class.java)
        MyApplication.currentActivity?.run {
            startActivity(intent)
        }
        MyApplication.INSTANCE.deleteUserInfo()
    }
}
