/*
 * Tests the home tab's novel and voice pages, the top-menu screens they lead to, and several
 * adapter and lifecycle edge cases. Most tests start from home(), find rows by their visible text,
 * click them and check which activity is started and with which extra. The top menu is only
 * visible after scrolling down, so menu expects scroll to have brought it up. Two tests bind one
 * reused view holder twice to catch stale row state. One test swaps the RxJava io scheduler for a
 * TestScheduler so that requests are held until the main screen is destroyed. The helpers titles,
 * row and tap walk the view tree by text, and grid clicks GridView items by their
 * NovelClassifyTagBean name.
 */
package com.garlatro.novel.home

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.GridView
import androidx.core.view.GravityCompat
import androidx.core.widget.NestedScrollView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.garlatro.novel.AppTest
import com.garlatro.novel.MainActivity
import com.garlatro.novel.MyApplication
import com.garlatro.novel.R
import com.garlatro.novel.bean.netbean.HomeNovelToadyUpdateContentBean
import com.garlatro.novel.bean.netbean.HomeThreeContentContentBean
import com.garlatro.novel.bean.netbean.HomeThreeContentDetailBean
import com.garlatro.novel.bean.netbean.NovelClassifyTagBean
import com.garlatro.novel.home.novel.HomeNovelFragment
import com.garlatro.novel.home.novel.HomeNovelTodayUpdateAdapter
import com.garlatro.novel.home.novel.NovelNewDetailActivity
import com.garlatro.novel.home.novel.classify.ClassifyActivity
import com.garlatro.novel.home.novel.detail.NovelDetailActivity
import com.garlatro.novel.home.novel.ranking.HomeRankingActivity
import com.garlatro.novel.home.novel.today.HomeNovelTodayUpdateActivity
import com.garlatro.novel.home.novel.vip.HomeNovelVipActivity
import com.garlatro.novel.home.reader.AdvertDetailActivity
import com.garlatro.novel.home.readrecord.MyReadRecordActivity
import com.garlatro.novel.membership.commonui.LoginActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The home tab's novel and voice pages and the top menu's screens, against the server. */
class HomeTabTest : AppTest() {

    @Test
    fun novelAndVoicePagesOpenTheirScreens() {
        var main = home()
        // Section headers and at least one book title must already be on screen before any click.
        assertTrue(texts(main).containsAll(listOf("主编力荐", "口碑佳作", "新书速递", "星海拾光")))
        // a banner with a link opens the advert page
        layout(main)
        // The banner view is found inside bbv_home_novel; its first child is a ViewPager, and the
        // first page of that pager is clicked.
        val banner = main.findViewById<View>(R.id.bbv_home_novel).findViewById<ViewGroup>(R.id.banner_blurry)
        (banner.getChildAt(0) as ViewPager).getChildAt(0).performClick()
        val advert = shadowOf(main).nextStartedActivity
        assertEquals(AdvertDetailActivity::class.java.name, advert.component!!.className)
        // The advert link travels under adLinkUrl, and the page built from the same intent must
        // load exactly that URL into its WebView.
        assertTrue(advert.getStringExtra("adLinkUrl")!!.endsWith("page/book/201"))
        val page = Robolectric.buildActivity(AdvertDetailActivity::class.java, advert).setup().get()
        assertEquals(advert.getStringExtra("adLinkUrl"), shadowOf(page.findViewById<WebView>(R.id.wv_advert)).lastLoadedUrl)
        // "more" and the hot tags go to the novel classify screen
        val first = main.findViewById<RecyclerView>(R.id.rv_three_home).getChildAt(0)
        first.findViewById<View>(R.id.ll_home_three_more).performClick()
        // The novel page's sections pass classifyType 0; the voice page's "more" passes 2, as
        // checked further down.
        assertEquals(0, opened(main, ClassifyActivity::class.java, "classifyType"))
        val tags = first.findViewById<ViewGroup>(R.id.fl_home_hot_tag)
        assertTrue(texts(tags).contains("冒险"))
        tags.getChildAt(0).performClick()
        assertEquals(0, opened(main, ClassifyActivity::class.java, "classifyType"))
        // logged out, an item and the history clock send the user to the login screen
        tap(main, "青云剑歌")
        assertEquals(main.getString(R.string.login_first), ShadowToast.getTextOfLatestToast())
        // Here opened only checks that the started screen is LoginActivity; its return value is
        // not used.
        opened(main, LoginActivity::class.java, "id")
        main.findViewById<View>(R.id.iv_home_read_record).performClick()
        opened(main, LoginActivity::class.java, "id")

        login()
        // home() is called again so the pages are built in the logged-in state.
        main = home()
        tap(main, "青云剑歌")
        assertEquals(202, opened(main, NovelNewDetailActivity::class.java, "id"))
        tap(main, "大漠烽烟")   // the last section is a list
        assertEquals(206, opened(main, NovelNewDetailActivity::class.java, "id"))
        // the voice title switches to the voice page, whose items open the audio detail
        val pager = main.findViewById<ViewPager>(R.id.vp_home)
        main.findViewById<View>(R.id.ll_home_indicator_voice).performClick()
        // The voice title moves the home pager to page 1.
        assertEquals(1, pager.currentItem)
        waitUntil { texts(main).contains("精品听书") }
        tap(main, "夜读三国")
        assertEquals(301, opened(main, NovelDetailActivity::class.java, "id"))
        main.findViewById<RecyclerView>(R.id.rv_three_home_voice).getChildAt(0).findViewById<View>(R.id.ll_home_three_more).performClick()
        assertEquals(2, opened(main, ClassifyActivity::class.java, "classifyType"))
        // a swipe goes back to the novel page
        layout(main)
        // A fake drag of 70% of the pager width toward the right goes back one page; idle lets the
        // settle finish before the check.
        pager.beginFakeDrag()
        pager.fakeDragBy(pager.width * 0.7f)
        pager.endFakeDrag()
        idle()
        assertEquals(0, pager.currentItem)
        // scrolling down makes the top bar opaque with the menu, scrolling back up hides it
        assertEquals(View.GONE, main.findViewById<View>(R.id.ll_home_top_menu).visibility)
        // 5000 lies past the content height, so the scroll stops at the bottom; scroll first lays
        // out at screen height so the view has room to scroll.
        scroll(main, R.id.nsv_home, 5000)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ll_home_top_menu).visibility)
        scroll(main, R.id.nsv_home, 0)
        assertEquals(View.GONE, main.findViewById<View>(R.id.ll_home_top_menu).visibility)
        // the clock opens the reading history
        main.findViewById<View>(R.id.iv_home_read_record).performClick()
        // Logged in now, the clock opens the reading history instead of the login screen.
        opened(main, MyReadRecordActivity::class.java, "id")
    }

    @Test
    fun topMenuOfBothPagesReachesItsContent() {
        var main = home()
        scroll(main, R.id.nsv_home, 5000)
        main.findViewById<View>(R.id.ll_home_top_menu_1).performClick()
        // While logged out, a top-menu entry leads to the login screen as well.
        opened(main, LoginActivity::class.java, "id")
        login()
        main = home()
        scroll(main, R.id.nsv_home, 5000)
        // novel page: today's updates, the four rankings, VIP, classify
        val today = menu(main, 0, HomeNovelTodayUpdateActivity::class.java, R.id.rv_home_content_today_update)
        // Both lists are sorted because the test does not fix the row order of today's updates.
        assertEquals(listOf("星海拾光", "雾城疑案", "重返少年时").sorted(), titles(today, R.id.rv_home_content_today_update).sorted())
        tap(today, "雾城疑案")
        assertEquals(204, opened(today, NovelNewDetailActivity::class.java, "id"))
        val ranking = menu(main, 1, HomeRankingActivity::class.java, R.id.rv_home_ranking)
        val kinds = ranking.findViewById<ViewGroup>(R.id.si_home_ranking)
        assertEquals(listOf("人气值", "热门数", "收藏数", "评论数"), texts(kinds))
        // Each pair gives a ranking tab index and the title expected in the second row. The second
        // row is the one checked because it differs from one kind to the next. Ending on tab 0
        // shows that the first kind loads again after another kind has replaced it.
        for ((kind, second) in listOf(1 to "雾城疑案", 2 to "大漠烽烟", 3 to "星海拾光", 0 to "大漠烽烟")) {
            kinds.getChildAt(kind).performClick()
            waitUntil { titles(ranking, R.id.rv_home_ranking).getOrNull(1) == second }
        }
        tap(ranking, "青云剑歌")
        assertEquals(202, opened(ranking, NovelNewDetailActivity::class.java, "id"))
        val vip = menu(main, 2, HomeNovelVipActivity::class.java, R.id.rv_home_novel_vip_content_3)
        assertTrue(texts(vip).containsAll(listOf("人气VIP", "新上VIP", "完结精选")))
        // The VIP banner is filled separately from the lists, so its pager is polled until it
        // holds two pages.
        waitUntil { (vip.findViewById<ViewGroup>(R.id.banner_home_novel_vip).getChildAt(0) as ViewPager).adapter?.count == 2 }
        tap(vip, "老街的灯")
        assertEquals(203, opened(vip, NovelNewDetailActivity::class.java, "id"))
        val classify = menu(main, 3, ClassifyActivity::class.java, R.id.rlv_novel_classify_novel_list)
        assertTrue(texts(classify).containsAll(listOf("全部", "玄幻", "仙侠", "人气值")))
        tap(classify, "星海拾光")
        assertEquals(201, opened(classify, NovelNewDetailActivity::class.java, "id"))
        // voice page: the same menu reaches the audio data
        main.findViewById<View>(R.id.ll_home_indicator_voice).performClick()
        waitUntil { texts(main).contains("精品听书") }
        // The voice page scrolls its own view, nsv_home_voice, and that view must also bring up
        // the shared top menu.
        scroll(main, R.id.nsv_home_voice, 5000)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ll_home_top_menu).visibility)
        val voiceToday = menu(main, 0, HomeNovelTodayUpdateActivity::class.java, R.id.rv_home_content_today_update)
        assertEquals(listOf("夜读三国", "山海异闻录", "都市夜归人").sorted(), titles(voiceToday, R.id.rv_home_content_today_update).sorted())
        tap(voiceToday, "都市夜归人")
        assertEquals(304, opened(voiceToday, NovelDetailActivity::class.java, "id"))
        val voiceRanking = menu(main, 1, HomeRankingActivity::class.java, R.id.rv_home_ranking)
        assertEquals(4, titles(voiceRanking, R.id.rv_home_ranking).size)
        tap(voiceRanking, "晚安小熊")
        assertEquals(303, opened(voiceRanking, NovelDetailActivity::class.java, "id"))
        // On the voice page the VIP screen fills rv_home_novel_vip_content_1, not
        // rv_home_novel_vip_content_3.
        val voiceVip = menu(main, 2, HomeNovelVipActivity::class.java, R.id.rv_home_novel_vip_content_1)
        tap(voiceVip, "夜读三国")
        assertEquals(301, opened(voiceVip, NovelDetailActivity::class.java, "id"))
        val voiceClassify = menu(main, 3, ClassifyActivity::class.java, R.id.rlv_novel_classify_novel_list)
        tap(voiceClassify, "山海异闻录")
        assertEquals(302, opened(voiceClassify, NovelDetailActivity::class.java, "id"))
    }

    @Test
    fun classifySortCategoryAndFilterStartAgainFromPageOne() {
        login()
        val main = home()
        scroll(main, R.id.nsv_home, 5000)
        val c = menu(main, 3, ClassifyActivity::class.java, R.id.rlv_novel_classify_novel_list)
        val list = c.findViewById<SmartRefreshLayout>(R.id.srl_novel_classify_novel_list)
        // no tag applies from the start: all six novels, four a page
        assertEquals(listOf("青云剑歌", "大漠烽烟", "星海拾光", "雾城疑案"), titles(c, R.id.rlv_novel_classify_novel_list))
        list.autoLoadMore()
        waitUntil { titles(c, R.id.rlv_novel_classify_novel_list).size == 6 }
        // a new sort, category or filter shows its first page, not the page reached before
        grid(c, R.id.gl_novel_classify_second, "热门指数")
        // The new sort shows four rows in the new order, not the six reached before, so paging
        // started again at page one.
        waitUntil { titles(c, R.id.rlv_novel_classify_novel_list) == listOf("青云剑歌", "雾城疑案", "星海拾光", "重返少年时") }
        list.autoLoadMore()
        waitUntil { titles(c, R.id.rlv_novel_classify_novel_list).size == 6 }
        grid(c, R.id.gl_novel_classify_icon, "仙侠")
        waitUntil { titles(c, R.id.rlv_novel_classify_novel_list) == listOf("青云剑歌") }
        grid(c, R.id.gl_novel_classify_icon, "全部")
        // Four rows again after 全部 show that leaving the category also resets paging.
        waitUntil { titles(c, R.id.rlv_novel_classify_novel_list).size == 4 }
        list.autoLoadMore()
        waitUntil { titles(c, R.id.rlv_novel_classify_novel_list).size == 6 }
        // the drawer, swiped in from the edge: a state and OK filter, pull to refresh keeps it,
        // reset drops pending choices
        swipeDrawerOpen(c)
        grid(c, R.id.rv_novel_classify_work_state, "连载中")
        c.findViewById<View>(R.id.tv_novel_classify_ok).performClick()
        // The state filter narrows the list to three novels.
        waitUntil { titles(c, R.id.rlv_novel_classify_novel_list) == listOf("雾城疑案", "星海拾光", "重返少年时") }
        list.autoRefresh()
        // A pull to refresh reloads page one with the filter still applied, so the count stays at
        // three.
        waitUntil { titles(c, R.id.rlv_novel_classify_novel_list).size == 3 }
        c.findViewById<View>(R.id.tv_bar_red_orange_right_text).performClick()
        grid(c, R.id.rv_novel_classify_work_free, "免费")
        c.findViewById<View>(R.id.tv_novel_classify_reset).performClick()
        c.findViewById<View>(R.id.tv_novel_classify_ok).performClick()
        // Four rows, one full unfiltered page, mean the reset cleared the applied 连载中 choice as
        // well as the pending 免费.
        waitUntil { titles(c, R.id.rlv_novel_classify_novel_list).size == 4 }
        // the free filter finds the one free novel, which has no 战斗 tag; with 连载中 nothing matches
        c.findViewById<View>(R.id.tv_bar_red_orange_right_text).performClick()
        grid(c, R.id.rv_novel_classify_work_free, "免费")
        c.findViewById<View>(R.id.tv_novel_classify_ok).performClick()
        waitUntil { titles(c, R.id.rlv_novel_classify_novel_list) == listOf("老街的灯") }
        c.findViewById<View>(R.id.tv_bar_red_orange_right_text).performClick()
        grid(c, R.id.rv_novel_classify_work_free, "免费")
        grid(c, R.id.rv_novel_classify_work_state, "连载中")
        c.findViewById<View>(R.id.tv_novel_classify_ok).performClick()
        // The empty list means 免费 and 连载中 apply together here.
        waitUntil { titles(c, R.id.rlv_novel_classify_novel_list).isEmpty() }
    }

    @Test
    fun todayUpdateTagShowsAgainOnARecycledRow() {
        // The tag is the fifth constructor argument; the first row gets an empty tag and the
        // second gets 热血.
        val bean = { tag: String -> HomeNovelToadyUpdateContentBean("", "1", "1", "", tag, "t") }
        val adapter = HomeNovelTodayUpdateAdapter(R.layout.item_home_nove_today_update_activity, arrayListOf(bean(""), bean("热血")))
        val holder = adapter.onCreateViewHolder(FrameLayout(MyApplication.INSTANCE), 0)
        val tag = holder.itemView.findViewById<View>(R.id.tv_home_novel_today_update_tag)
        // Binding the empty-tag row to this holder hides the tag view.
        adapter.onBindViewHolder(holder, 0)
        assertFalse(tag.visibility == View.VISIBLE)
        adapter.onBindViewHolder(holder, 1)
        // Rebinding the same holder to the tagged row must make the tag visible again, not keep
        // the hidden state from the first bind.
        assertEquals(View.VISIBLE, tag.visibility)
    }

    @Test
    fun aSectionRowBoundToAnotherSectionShowsItsBooks() {
        val book = { id: String -> HomeThreeContentDetailBean("", "1", id, "", "", "", "t$id") }
        val sections = listOf(HomeThreeContentContentBean(listOf(book("1")), 1, "a"), HomeThreeContentContentBean(listOf(book("2"), book("3")), 3, "b"))
        val adapter = HomeThreeAdapter(R.layout.item_home_three, sections, 3, sections.size + 1)
        val holder = adapter.onCreateViewHolder(FrameLayout(MyApplication.INSTANCE), 0)
        adapter.onBindViewHolder(holder, 0)
        adapter.onBindViewHolder(holder, 1)
        // After the holder is rebound to position 1, its inner list must hold section b's two
        // books, not the one book from position 0.
        assertEquals(sections[1].list, (holder.itemView.findViewById<RecyclerView>(R.id.rv_home_three_content).adapter as BaseQuickAdapter<*, *>).data)
    }

    @Test
    fun closingTheMainScreenBeforeItsHomePagesAreAnsweredEndsQuietly() {
        // Undelivered RxJava errors are collected here instead of going to the default handler.
        val errors = mutableListOf<Throwable>()
        val requests = TestScheduler()
        RxJavaPlugins.setErrorHandler { errors.add(it) }
        // Every io-scheduled request waits on this TestScheduler until triggerActions runs it.
        RxJavaPlugins.setIoSchedulerHandler { requests }
        try {
            val closed = Robolectric.buildActivity(MainActivity::class.java).setup()
            // The voice page must exist before closing, so that both home fragments have requests
            // waiting.
            assertTrue(closed.get().findViewById<View>(R.id.rv_three_home_voice) != null)
            closed.pause().stop().destroy()
            requests.triggerActions()   // the requests go out, and are answered, only now
            idle()
            // Only errors whose stack passes through HomeNovelFragment or HomeVoiceFragment count.
            // Mapping them to strings puts their text in the failure message.
            assertEquals(listOf<String>(), errors.filter { e -> e.stackTrace.any { it.className.contains(Regex("Home(Novel|Voice)Fragment")) } }.map { it.toString() })
        } finally {
            // RxJavaPlugins holds global state, so it is reset even when an assertion fails;
            // otherwise the next test would still run on the TestScheduler.
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun vipItemOpensItsDetailWithoutTheHomePage() {
        HomeFragment.homeVp = null   // as when the screen is restored without the main screen
        // With jumpType 2 this screen fills rv_home_novel_vip_content_1, the same list the voice
        // page's VIP entry uses.
        val intent = Intent(MyApplication.INSTANCE, HomeNovelVipActivity::class.java).putExtra("jumpType", 2)
        val vip = Robolectric.buildActivity(HomeNovelVipActivity::class.java, intent).setup().get()
        waitUntil { titles(vip, R.id.rv_home_novel_vip_content_1).isNotEmpty() }
        tap(vip, "夜读三国")
        assertEquals(301, opened(vip, NovelDetailActivity::class.java, "id"))
    }

    /**
     * Runs every task already queued on the main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun scroll(a: Activity, id: Int, y: Int) {
        // Laying out at screen height makes the scroll view shorter than its content, so scrollTo
        // can move it.
        layout(a, a.resources.displayMetrics.heightPixels)
        a.findViewById<NestedScrollView>(id).scrollTo(0, y)
        idle()
    }

    /** Taps entry [n] of the top menu and opens the screen it starts, once its list [rv] is filled. */
    private fun <T : Activity> menu(main: Activity, n: Int, type: Class<T>, rv: Int): T {
        // n selects one of four menu ids by index; a value outside 0 to 3 throws.
        main.findViewById<View>(listOf(R.id.ll_home_top_menu_0, R.id.ll_home_top_menu_1, R.id.ll_home_top_menu_2, R.id.ll_home_top_menu_3)[n]).performClick()
        val screen = next(main, type)
        waitUntil { titles(screen, rv).isNotEmpty() }
        return screen
    }

    /** The first text of each row shown in the list [rv]. */
    private fun titles(a: Activity, rv: Int): List<String> {
        layout(a)
        val list = a.findViewById<RecyclerView>(rv)
        // Each row's first text that is not a whole number is taken, which skips rank or count
        // digits. For example, a row showing "1" then "青云剑歌" gives 青云剑歌.
        return (0 until list.childCount).mapNotNull { texts(list.getChildAt(it)).firstOrNull { t -> t.toIntOrNull() == null } }
    }

    /** The innermost list row under [v] that shows [title]. */
    private fun row(v: View, title: String): View? {
        if (v !is ViewGroup) return null
        for (i in 0 until v.childCount) {
            val c = v.getChildAt(i)
            // Only direct children of a RecyclerView count as rows. A matching row is searched
            // again, so that a row inside a nested list wins over the section holding it.
            if (v is RecyclerView && texts(c).contains(title)) return row(c, title) ?: c
            // Children that are not rows are searched depth first, and the first match found is
            // returned.
            row(c, title)?.let { return it }
        }
        return null
    }

    private fun tap(a: Activity, title: String) {
        layout(a)
        val r = row(a.window.decorView, title)!!
        (r.findViewById<View>(R.id.ll_img_text_container) ?: r).performClick()
    }

    /** Drags the filter drawer in from the screen's right edge, as a finger does. */
    private fun swipeDrawerOpen(a: Activity) {
        // The drawer needs a real width, and the sort grid a real position, before touch
        // coordinates can be computed.
        layout(a, a.resources.displayMetrics.heightPixels)
        val d = a.findViewById<DrawerLayout>(R.id.drawer_layout)
        val t = SystemClock.uptimeMillis()
        // Starting 2 px inside the right edge puts the touch in the drawer's edge-drag zone.
        val x = d.width - 2f
        val sort = a.findViewById<View>(R.id.gl_novel_classify_second)
        val y = sort.top + sort.height / 2f   // half way down the sort grid
        d.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // Ten moves, 10 ms apart, carry x in equal steps from the edge to 0, and the up event
        // follows at 110 ms.
        for (i in 1..10) d.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * x / 10, y, 0))
        d.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 0f, y, 0))
        // the drawer settles frame by frame as it is drawn
        repeat(60) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); d.computeScroll() }
        assertTrue(d.isDrawerOpen(GravityCompat.END))
    }

    private fun grid(a: Activity, id: Int, name: String) {
        val g = a.findViewById<GridView>(id)
        // first throws when no tag has this name. getView builds a row view so performItemClick
        // has a view to pass to the listener.
        val pos = (0 until g.adapter.count).first { (g.adapter.getItem(it) as NovelClassifyTagBean).name == name }
        g.performItemClick(g.adapter.getView(pos, null, g), pos, pos.toLong())
    }
}
