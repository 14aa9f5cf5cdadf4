/*
 * Builds the home screen's four-entry top menu from a layout and makes every entry a login-gated
 * shortcut. Each tap first checks MyApplication.INSTANCE.isLogin. When logged in, the entry opens
 * the today-update, ranking, VIP or classify screen with a type derived from the home pager's
 * current page. When logged out, it shows a toast and goes through gotoLoginAct. The menu is
 * inflated and wired only in the (Context, AttributeSet) constructor, which is the one used when
 * the view is created from XML.
 */
package com.garlatro.novel.widgets

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import com.garlatro.novel.MyApplication
import com.garlatro.novel.R
import com.garlatro.novel.home.HomeFragment
import com.garlatro.novel.home.novel.classify.ClassifyActivity
import com.garlatro.novel.home.novel.ranking.HomeRankingActivity
import com.garlatro.novel.home.novel.today.HomeNovelTodayUpdateActivity
import com.garlatro.novel.home.novel.vip.HomeNovelVipActivity
import com.garlatro.novel.membership.commonui.LoginActivity
import com.garlatro.novel.utils.ToastUtil

class HomeTopMenuLinearLayout : LinearLayout {
    private var jumpType: Int = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    private fun initView() {
        // The inflated menu fills this layout.
        addView(LayoutInflater.from(context).inflate(R.layout.layout_home_top_menu, null), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

        findViewById<LinearLayout>(R.id.ll_home_top_menu_0).setOnClickListener {
            // The login state is read on every tap rather than once at setup, so a login or logout
            // after the view was built takes effect on the next tap.
            if (MyApplication.INSTANCE.isLogin) {
                val intent = Intent(context, HomeNovelTodayUpdateActivity::class.java)
                // HomeFragment.homeVp must be set before any tap, or !! throws. The pages are novel
                // and voice, passed on as "jumpType" 0 and 2 (1 is cartoon).
                intent.putExtra("jumpType", HomeFragment.homeVp!!.currentItem * 2)
                context.startActivity(intent)
            } else {
                // The toast text comes from a string resource so it follows the app's locale; the
                // login screen is opened right after it.
                ToastUtil.getInstance().showToast(context.resources.getString(R.string.login_first))
                gotoLoginAct()
            }
        }

        findViewById<LinearLayout>(R.id.ll_home_top_menu_1).setOnClickListener {
            if (MyApplication.INSTANCE.isLogin) {
            val intent = Intent(context, HomeRankingActivity::class.java)
            intent.putExtra("jumpType", HomeFragment.homeVp!!.currentItem * 2)
            context.startActivity(intent)
            }else{
                ToastUtil.getInstance().showToast(context.resources.getString(R.string.login_first))
                gotoLoginAct()
            }
        }

        findViewById<LinearLayout>(R.id.ll_home_top_menu_2).setOnClickListener {
            if (MyApplication.INSTANCE.isLogin) {
            goActivity(HomeNovelVipActivity::class.java)
            }else{
                ToastUtil.getInstance().showToast(context.resources.getString(R.string.login_first))
                gotoLoginAct()
            }
        }

        // The classify entry does not use currentItem * 2 directly: pages 1 and 2 both give type
        // 2, and any page index outside 0..2 leaves type at 0.
        findViewById<LinearLayout>(R.id.ll_home_top_menu_3).setOnClickListener {
            if (MyApplication.INSTANCE.isLogin) {
                var type = 0
                // The novel page maps to type 0, the voice page to type 2 (audio).
                when (HomeFragment.homeVp!!.currentItem) {
                    0 -> type = 0
                    1 -> type = 2
                    2 -> type = 2
                }
                ClassifyActivity.goToClassifyActivity(context, type)
            }else{
                ToastUtil.getInstance().showToast(context.resources.getString(R.string.login_first))
                gotoLoginAct()
            }
        }
    }

    /**
     * Shared by the VIP entry and gives the same extra as the first two entries: pager page 1
     * gives jumpType 2.
     */
    private fun goActivity(activity: Class<*>) {
        val intent = Intent(context, activity)
        intent.putExtra("jumpType", HomeFragment.homeVp!!.currentItem * 2)
        context.startActivity(intent)
    }

    fun setJumpType(type: Int) {
        jumpType = type
    }
    /**
     * The intent is built on the application context but started from the current activity. If no
     * activity is current, no screen opens, but the stored user info is still deleted.
     */
    private fun gotoLoginAct() {
        val intent = Intent(MyApplication.INSTANCE, LoginActivity::class.java)
        if(MyApplication.currentActivity != null) {
            MyApplication.currentActivity?.startActivity(intent)
        }
        MyApplication.INSTANCE.deleteUserInfo()
    }
}
