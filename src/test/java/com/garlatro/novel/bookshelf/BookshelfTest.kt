/*
 * Checks the bookshelf tab of MainActivity and BookCollectionEditActivity against the server,
 * logged out and logged in. Collections are made through the detail screen or directly through
 * HttpCall.service. The tests then follow paging, a load more refused for an expired token,
 * sign-in coins, and selection and removal. The helpers find the shelf or edit list by activity
 * type and read titles only from laid-out rows. Each tap goes through a view holder, so the rows
 * must be laid out first.
 */
package com.garlatro.novel.bookshelf

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlatro.novel.AppTest
import com.garlatro.novel.MainActivity
import com.garlatro.novel.MyApplication
import com.garlatro.novel.R
import com.garlatro.novel.home.cartoon.CartoonDetailActivity
import com.garlatro.novel.home.novel.NovelNewDetailActivity
import com.garlatro.novel.home.novel.detail.NovelDetailActivity
import com.garlatro.novel.home.readrecord.MyReadRecordActivity
import com.garlatro.novel.membership.commonui.LoginActivity
import com.garlatro.novel.net.HttpCall
import com.garlatro.novel.utils.DesUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

/** The bookshelf tab and the collection edit screen against the server. */
class BookshelfTest : AppTest() {

    /**
     * Logged out, each of the three shelf buttons must open LoginActivity.
     */
    @Test
    fun loggedOutShelfLeadsToLogin() {
        val main = shelf().get()
        assertTrue(texts(main).containsAll(listOf("不登录什么收藏都木有木有啦", "快戳我登录吧")))
        for (id in listOf(R.id.btn_bookshelf_goto_home, R.id.imgbtn_bookshelf_clock, R.id.btn_bookshelf_sign_id)) {
            main.findViewById<View>(id).performClick()
            opened(main, LoginActivity::class.java)
        }
    }

    @Test
    fun loggedInShelfShowsCollectionsFromTheServer() {
        // The user is logged in and its mobile number is kept so the server's token and coins for
        // it can be changed later.
        val mobile = newUser(0)
        val main = shelf().get()
        // nothing collected yet: the logged-in empty view, whose button goes to the home tab
        assertTrue(texts(main).containsAll(listOf("哎呀，不可以让书库长蘑菇哦", "冲鸭，找书去")))
        main.findViewById<View>(R.id.btn_bookshelf_goto_home).performClick()
        assertHomeShown(main)
        // collect a novel on its detail screen, and four more books as that screen does
        val detail = Robolectric.buildActivity(NovelNewDetailActivity::class.java, Intent().putExtra("id", 201)).setup().get()
        waitUntil { texts(detail).contains("星海拾光") }
        assertEquals("已收藏", toastAfter { detail.findViewById<View>(R.id.ll_novel_new_collect).performClick() })
        // Ids are sent encrypted through DesUtil, and blockingFirst waits for each answer, so the
        // collection order is 201, 101, 301, 202, 203.
        for (id in listOf("101", "301", "202", "203")) HttpCall.service.novelCollect(DesUtil.encrypt(id)).blockingFirst()
        main.findViewById<View>(R.id.ll_main_nav_book_rack).performClick()
        val list = main.findViewById<RecyclerView>(R.id.rl_bookshelf_collection_list)
        // the first page (four, newest first) and the "+" tile
        waitUntil { list.adapter!!.itemCount == 5 }
        assertEquals(listOf("老街的灯", "青云剑歌", "夜读三国", "猫咪侦探社"), titles(main))
        val refresh = main.findViewById<SmartRefreshLayout>(R.id.srl_bookshelf_refresh)
        // The second page holds only the oldest, 201, so itemCount goes from 5 to 6 and that title
        // comes last.
        refresh.autoLoadMore()
        waitUntil { list.adapter!!.itemCount == 6 }
        assertEquals("星海拾光", titles(main).last())
        // away to the home tab and back: the shelf shows its first page again
        main.findViewById<View>(R.id.ll_main_nav_book_room).performClick()
        main.findViewById<View>(R.id.ll_main_nav_book_rack).performClick()
        waitUntil { list.adapter!!.itemCount == 5 }
        assertEquals(listOf("老街的灯", "青云剑歌", "夜读三国", "猫咪侦探社"), titles(main))
        // a load more refused for an expired login ends, and so does one pulled before logging in
        // again; once logged in, the page not loaded is asked for again
        StubServer.expireToken(mobile)
        refresh.autoLoadMore()
        // The refused request logs the app out and ends the loading footer; the second pull, made
        // while logged out, must not show it again.
        waitUntil { !MyApplication.INSTANCE.isLogin && !texts(main).contains("正在加载…") }
        refresh.autoLoadMore()
        assertFalse(texts(main).contains("正在加载…"))
        login(mobile)
        refresh.autoLoadMore()
        waitUntil { list.adapter!!.itemCount == 6 }
        // past the last page nothing is added; a pull to refresh starts again from page one
        val fragment = main.supportFragmentManager.findFragmentByTag("book") as BookshelfFragment
        refresh.autoLoadMore()
        // Page one and page two are loaded, so the next load more asks for page 3, which is empty,
        // and itemCount stays at 6.
        waitUntil { fragment.currentPage == 3 }
        assertEquals(6, list.adapter!!.itemCount)
        refresh.autoRefresh()
        waitUntil { list.adapter!!.itemCount == 5 }
        // each kind opens its own detail screen
        click(main, 0)
        assertEquals(203, opened(main, NovelNewDetailActivity::class.java))
        click(main, 2)
        assertEquals(301, opened(main, NovelDetailActivity::class.java))
        click(main, 3)
        assertEquals(101, opened(main, CartoonDetailActivity::class.java))
        main.findViewById<View>(R.id.imgbtn_bookshelf_clock).performClick()
        opened(main, MyReadRecordActivity::class.java)
        click(main, 4)
        assertHomeShown(main)
    }

    @Test
    fun signInAddsCoinsOnceADay() {
        // Coins are read from the server before signing in, so only the change is checked: plus 20
        // once, then unchanged on the second tap.
        val mobile = newUser(0)
        val main = shelf().get()
        val coins = StubServer.coins(mobile)
        val sign = main.findViewById<View>(R.id.btn_bookshelf_sign_id)
        assertEquals("签到成功!", toastAfter { sign.performClick() })
        assertEquals(coins + 20, StubServer.coins(mobile))
        assertEquals("今天已经签到过了", toastAfter { sign.performClick() })
        assertEquals(coins + 20, StubServer.coins(mobile))
    }

    @Test
    fun editSelectsAndRemovesCollections() {
        val mobile = newUser(0)
        // Six collections, 201 to 206, make a first page of four and a second page of two in the
        // edit screen.
        for (id in 201..206) HttpCall.service.novelCollect(DesUtil.encrypt("$id")).blockingFirst()
        val shelf = shelf()
        val main = shelf.get()
        waitUntil { titles(main).size == 4 }
        // cancel leaves the shelf as it was
        var edit = edit(main)
        // The bar's right text ends the edit screen without changing anything, so the next edit
        // starts with none selected.
        edit.findViewById<View>(R.id.tv_bar_red_orange_right_text).performClick()
        assertTrue(edit.isFinishing)
        edit = edit(main)
        val title = edit.findViewById<TextView>(R.id.tv_bar_red_orange_title)
        assertEquals("已选0本", title.text)
        // Remove with nothing selected only shows a toast and leaves the screen open.
        assertEquals("请选择!", toastAfter { edit.findViewById<View>(R.id.tv_bookshelf_edit_remove).performClick() })
        // a load more refused for an expired login loads that same page once logged in again
        val more = edit.findViewById<SmartRefreshLayout>(R.id.srl_bookshelf_collection_container)
        StubServer.expireToken(mobile)
        more.autoLoadMore()
        waitUntil { !MyApplication.INSTANCE.isLogin && !texts(edit).contains("正在加载…") }
        login(mobile)
        more.autoLoadMore()
        waitUntil { titles(edit).size == 6 }
        val all = edit.findViewById<View>(R.id.tv_bookshelf_edit_select_all)
        // Select all marks all six loaded rows; a second tap clears them.
        all.performClick()
        assertEquals("已选6本", title.text)
        all.performClick()
        assertEquals("已选0本", title.text)
        // each tap toggles the book tapped, also after the list was redrawn
        click(edit, 0)
        assertEquals("已选1本", title.text)
        click(edit, 0)
        assertEquals("已选0本", title.text)
        // Newest first, position 5 is 201 and position 1 is 205, so those two are removed.
        click(edit, 5)
        click(edit, 1)
        assertEquals("已选2本", title.text)
        assertEquals("删除成功", toastAfter { edit.findViewById<View>(R.id.tv_bookshelf_edit_remove).performClick() })
        assertTrue(edit.isFinishing)
        // back on the shelf the server's list has lost just those two
        shelf.pause().stop().restart().resume()
        waitUntil { titles(main) == listOf("大漠烽烟", "雾城疑案", "老街的灯", "青云剑歌") }
    }

    /**
     * The controller is returned rather than the activity so a test can drive MainActivity's
     * lifecycle; the wait makes sure the shelf fragment is on screen first.
     */
    private fun shelf(): ActivityController<MainActivity> {
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        c.get().findViewById<View>(R.id.ll_main_nav_book_rack).performClick()
        waitUntil { c.get().findViewById<View>(R.id.srl_bookshelf_refresh)?.isShown == true }
        return c
    }

    /**
     * A long press on the first card opens the edit screen; the wait for four titles means its
     * first page has arrived.
     */
    private fun edit(main: MainActivity): BookCollectionEditActivity {
        layout(main)
        list(main).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.cv_item_container).performLongClick()
        val edit = next(main, BookCollectionEditActivity::class.java)
        waitUntil { titles(edit).size == 4 }
        return edit
    }

    private fun list(a: Activity): RecyclerView =
        a.findViewById(if (a is MainActivity) R.id.rl_bookshelf_collection_list else R.id.rl_bookshelf_edit_list)

    /**
     * Only children currently laid out are read, and empty texts are dropped, so the tile does not
     * count; a shelf with itemCount 5 gives four titles.
     */
    private fun titles(a: Activity): List<String> {
        layout(a)
        val l = list(a)
        return (0 until l.childCount).map { l.getChildAt(it).findViewById<TextView>(R.id.tv_item_text_desc).text.toString() }.filter { it.isNotEmpty() }
    }

    /**
     * findViewHolderForAdapterPosition is null for a row not yet laid out, hence the layout call
     * first.
     */
    private fun click(a: Activity, position: Int) {
        layout(a)
        list(a).findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.cv_item_container).performClick()
    }

    /**
     * The toast shadow is reset first, so a toast from an earlier step cannot be returned as this
     * action's text.
     */
    private fun toastAfter(action: () -> Unit): String {
        ShadowToast.reset()
        action()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    private fun assertHomeShown(main: MainActivity) {
        // The home fragment, tagged "home", must be visible and the shelf's refresh layout no
        // longer shown.
        waitUntil { main.supportFragmentManager.findFragmentByTag("home")?.isHidden == false }
        assertFalse(main.findViewById<View>(R.id.srl_bookshelf_refresh).isShown)
    }
}
