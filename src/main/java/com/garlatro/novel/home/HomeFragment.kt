/*
 * Builds the home screen's two-page pager (推荐 and 有声小说) and restyles the top bar to match the
 * current page. onViewCreated creates the pages and attaches the adapter. On each page selection
 * it passes that page's isTopTransparent flag to setTopTransparentStyle, which switches the bar
 * between a transparent look and a white look and then enlarges and highlights the current tab.
 * The search box opens search with a type chosen from the current page. The history icon opens
 * reading records, or sends a guest to login, and the two tab headers move the pager.
 */
package com.garlatro.novel.home

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.garlatro.novel.MyApplication
import com.garlatro.novel.R
import com.garlatro.novel.home.novel.HomeNovelFragment
import com.garlatro.novel.home.novel.search.HomeSearchActivity
import com.garlatro.novel.home.readrecord.MyReadRecordActivity
import com.garlatro.novel.home.voice.HomeVoiceFragment
import com.garlatro.novel.membership.commonui.LoginActivity
import com.garlatro.novel.utils.ToastUtil
import com.garlatro.novel.widgets.HomeTopMenuLinearLayout
import com.trello.rxlifecycle3.components.support.RxFragment
import kotlinx.android.synthetic.main.fragment_home.*

class HomeFragment: RxFragment() {
    // 供外部引用的首页ViewPager
    companion object {
        /**
         * Set in onViewCreated to the pager of the most recently created view. It stays null until
         * a HomeFragment view exists.
         */
        var homeVp: ViewPager? = null
    }

    /**
     * 使页面转变填充的View
     * @param isTransparent true-透明页面；false-白色页面
     */
    fun setTopTransparentStyle(isTransparent: Boolean) {
        // Gives white tabs and indicators on the transparent bar and black ones on the white bar.
        // The selected tab is later recolored to search_end.
        val styleColorResId = if (isTransparent) R.color.white else R.color.black
        if (isTransparent) {
            ll_home_top.setBackgroundResource(R.color.transparent)  // 完全透明
            ll_home_top_menu.visibility = View.GONE
            iv_home_read_record.setImageResource(R.mipmap.shelf_button_icon_history)
            iv_home_read_record.setBackgroundResource(R.drawable.shape_gray_circular_corners)
            ll_home_search.setBackgroundResource(R.drawable.shape_gray_circular_corners)
            tv_home_search_text_tip.setTextColor(resources.getColor(R.color.white))
        } else {
            ll_home_top.setBackgroundResource(R.color.white)
            ll_home_top_menu.visibility = View.VISIBLE
            iv_home_read_record.setImageResource(R.mipmap.record_a)
            iv_home_read_record.setBackgroundResource(R.drawable.shape_t_red_circular_corners)
            ll_home_search.setBackgroundResource(R.drawable.shape_white_circular_gray_corners)
            tv_home_search_text_tip.setTextColor(resources.getColor(R.color.transparent_gray))
        }
        // Both tabs get the base color first, so the unselected one keeps it after the when block
        // recolors the selected one.
        tv_home_top_text_novel.setTextColor(resources.getColor(styleColorResId))
        tv_home_top_text_audio.setTextColor(resources.getColor(styleColorResId))
        v_home_top_indicator_novel.setBackgroundColor(resources.getColor(styleColorResId))
        v_home_top_indicator_audio.setBackgroundColor(resources.getColor(styleColorResId))


        /* 根据vp_home当前的位置设置：非选中状态的字体大小，指示器隐藏，选中状态再显示 */
        tv_home_top_text_novel.textSize = 16F
        tv_home_top_text_audio.textSize = 16F
        v_home_top_indicator_novel.visibility = View.INVISIBLE
        v_home_top_indicator_audio.visibility = View.INVISIBLE
        // Example: on page 1 with isTransparent false, the audio tab ends at 22sp in search_end
        // with its indicator visible. The novel tab stays at 16sp in black with its indicator
        // hidden, and the menu is shown. Any other position leaves both tabs unselected.
        when (vp_home.currentItem) {
            0-> {   // 推荐
                // 内容推荐字体大小为22sp，指示器颜色为search_end
                tv_home_top_text_novel.textSize = 22F
                v_home_top_indicator_novel.visibility = View.VISIBLE
                v_home_top_indicator_novel.setBackgroundColor(activity!!.resources.getColor(R.color.search_end))
                tv_home_top_text_novel.setTextColor(activity!!.resources.getColor(R.color.search_end))
                // 如果底页为透明页则不需要顶部菜单
                ll_home_top_menu.visibility = if(isTransparent) View.GONE else View.VISIBLE
            }
            1->{   // 有声小说
                tv_home_top_text_audio.textSize = 22F
                v_home_top_indicator_audio.visibility = View.VISIBLE
                v_home_top_indicator_audio.setBackgroundColor(activity!!.resources.getColor(R.color.search_end))
                tv_home_top_text_audio.setTextColor(activity!!.resources.getColor(R.color.search_end))
                ll_home_top_menu.visibility = if(isTransparent) View.GONE else View.VISIBLE
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    // The pages in pager order. The list index must match the ViewPager position, because
    // onPageSelected uses it to read isTopTransparent.
    var fragments: List<BaseHomeFourFragment>? = null
    @SuppressLint("UseRequireInsteadOfGet")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // New page instances are made each time the view is created, and the adapter below
        // receives this same list.
        fragments = listOf(HomeNovelFragment(), HomeVoiceFragment())
        homeVp = view.findViewById(R.id.vp_home)
        // A limit of 2 keeps both pages alive, so switching tabs does not rebuild them.
        view.findViewById<ViewPager>(R.id.vp_home).offscreenPageLimit = 2
        // Using the child fragment manager ties the page fragments to this fragment's lifecycle.
        view.findViewById<ViewPager>(R.id.vp_home).adapter = HomeFourFragmentAdapter(childFragmentManager, fragments!!)

        view.findViewById<ViewPager>(R.id.vp_home).addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
            /**
             * 当页面选中
             */
            override fun onPageSelected(position: Int) {
                // This fires only when the selection changes. The starting page 0 is not styled
                // here but by the lines at the end of this method.
                setTopTransparentStyle(fragments!![position].isTopTransparent)
            }

            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        })

        // 点击Search
        view.findViewById<LinearLayout>(R.id.ll_home_search).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // The current page sets the search type. For example, position 1 gives 3, and
                // position 0 or any other value gives 2.
                val searchType: Int = when(view.findViewById<ViewPager>(R.id.vp_home).currentItem) {
                    0-> 2    // HomeNovelFragment
                    1-> 3    // HomeVoiceFragment
                    else-> 2
                }
                HomeSearchActivity.goSearchActivity(activity!!, searchType)
            }
        })

        // 点击阅读记录
        view.findViewById<ImageView>(R.id.iv_home_read_record).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // A guest gets a login-first toast and is sent to login, which also clears the
                // stored user info.
                if(MyApplication.INSTANCE.isLogin) {
                    val intent = Intent(activity!!, MyReadRecordActivity::class.java)
                    activity!!.startActivity(intent)
                }
                else {
                    ToastUtil.getInstance().showToast(activity!!.resources.getString(R.string.login_first))
                    gotoLoginAct()
                }
            }
        })

        // 立即点击指示器指向内容推荐
        view.findViewById<LinearLayout>(R.id.ll_home_indicator_novel).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // Moving to another page triggers onPageSelected, which restyles the top bar.
                // Tapping the tab that is already selected changes nothing.
                view.findViewById<ViewPager>(R.id.vp_home).setCurrentItem(0)
            }
        })

        // 立即点击指示器指向有声小说
        view.findViewById<LinearLayout>(R.id.ll_home_indicator_voice).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                view.findViewById<ViewPager>(R.id.vp_home).setCurrentItem(1)
            }
        })

        // 将小说设置为默认的颜色和指示器颜色，隐藏顶部菜单
        view.findViewById<View>(R.id.v_home_top_indicator_novel).setBackgroundColor(activity!!.resources.getColor(R.color.search_end))
        view.findViewById<TextView>(R.id.tv_home_top_text_novel).setTextColor(activity!!.resources.getColor(R.color.search_end))
        view.findViewById<HomeTopMenuLinearLayout>(R.id.ll_home_top_menu).visibility = View.GONE
    }

    // Starts LoginActivity from the current activity when there is one, and clears the user info
    // either way.
    private fun gotoLoginAct() {
        val intent: Intent = Intent(MyApplication.currentActivity, LoginActivity::class.java)
        MyApplication.currentActivity?.run {
            startActivity(intent)
        }
        MyApplication.INSTANCE.deleteUserInfo()
    }
}
