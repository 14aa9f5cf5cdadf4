/*
 * Drives the search screen and the reading-history screen through Robolectric, with their data
 * coming from the server behind HttpCall. The first test keeps one HomeSearchActivity across typed
 * searches, kind tabs and result taps. It then checks that the history list survives a second
 * visit. The second test creates history entries by fetching chapters, then works through the
 * history screen's edit mode: select all, select one, and delete. The private helpers lay the
 * screen out, read the texts of each visible row and pick the row to click by its title; search
 * must focus the field before it fires the keyboard's search action.
 */
package com.garlatro.novel.home

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.recyclerview.widget.RecyclerView
import com.garlatro.novel.AppTest
import com.garlatro.novel.R
import com.garlatro.novel.home.cartoon.CartoonDetailActivity
import com.garlatro.novel.home.novel.NovelNewDetailActivity
import com.garlatro.novel.home.novel.detail.NovelDetailActivity
import com.garlatro.novel.home.novel.search.HomeSearchActivity
import com.garlatro.novel.home.readrecord.MyReadRecordActivity
import com.garlatro.novel.home.video.VideoDetailActivity
import com.garlatro.novel.net.HttpCall
import com.garlatro.novel.utils.DesUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Search and the reading history, reached from the home tab, against the server. */
class HomeSearchRecordTest : AppTest() {

    /**
     * The steps share one search history, so the order check near the end depends on exactly the
     * three searches typed before it, in that order.
     */
    @Test
    fun searchEachKindOpensDetailAndKeepsHistory() {
        login()
        val main = home()
        main.findViewById<View>(R.id.ll_home_search).performClick()
        var s = next(main, HomeSearchActivity::class.java)
        // novels by default; a paid result shows the paid mark, a free one does not
        search(s, "日常")
        // Results arrive asynchronously, so waitUntil polls until the list holds these two titles
        // in this order.
        waitUntil { titles(s, R.id.rv_home_search_result) == listOf("老街的灯", "重返少年时") }
        val rows = s.findViewById<RecyclerView>(R.id.rv_home_search_result)
        // The wait above puts 老街的灯 at row 0 and 重返少年时 at row 1, so the paid mark must be invisible
        // on the first row and visible on the second.
        assertEquals(View.INVISIBLE, rows.getChildAt(0).findViewById<View>(R.id.iv_search_is_fw).visibility)
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById<View>(R.id.iv_search_is_fw).visibility)
        search(s, "剑")
        waitUntil { titles(s, R.id.rv_home_search_result) == listOf("青云剑歌") }
        tap(s, R.id.rv_home_search_result, "青云剑歌")
        // The number compared is the one the shared opened helper reports for the detail screen
        // that the tap started.
        assertEquals(202, opened(s, NovelNewDetailActivity::class.java))
        // a tab searches its kind with the text shown
        tab(s, 1)
        waitUntil { titles(s, R.id.rv_home_search_result) == listOf("剑与魔王") }
        tap(s, R.id.rv_home_search_result, "剑与魔王")
        assertEquals(102, opened(s, CartoonDetailActivity::class.java))
        tab(s, 2)
        // The same text on tab 2 finds nothing, so a new search is typed while that tab is
        // selected.
        waitUntil { titles(s, R.id.rv_home_search_result).isEmpty() }
        search(s, "三国")
        waitUntil { titles(s, R.id.rv_home_search_result) == listOf("夜读三国") }
        tap(s, R.id.rv_home_search_result, "夜读三国")
        assertEquals(301, opened(s, NovelDetailActivity::class.java))
        // The text is set without the search action, so the switch to tab 3 alone must search 夜景,
        // and it fills the separate video list.
        s.findViewById<EditText>(R.id.et_home_novel_search).setText("夜景")
        tab(s, 3)
        waitUntil { titles(s, R.id.rv_home_search_result_video) == listOf("城市夜景航拍") }
        // Because the book list is hidden here, titles would also report it as empty.
        assertFalse(s.findViewById<View>(R.id.rv_home_search_result).isShown)
        tap(s, R.id.rv_home_search_result_video, "城市夜景航拍")
        assertEquals(2, opened(s, VideoDetailActivity::class.java))
        // clearing the text goes back to the history, kept newest first
        s.findViewById<View>(R.id.iv_home_search_delete).performClick()
        // Child 0 of the switcher is the history page; child 1 is the results, as the check after
        // the history tap shows.
        assertEquals(0, s.findViewById<ViewSwitcher>(R.id.vs_home_search).displayedChild)
        // Newest first: 三国 was searched last and 日常 first. The tab reruns and the 夜景 text, which
        // was set without pressing search, add no entry.
        assertEquals(listOf("三国", "剑", "日常"), history(s))
        s.findViewById<View>(R.id.tv_home_search_cancel).performClick()
        assertTrue(s.isFinishing)
        // the history is still there on the next visit; tapping an entry searches it again
        main.findViewById<View>(R.id.ll_home_search).performClick()
        s = next(main, HomeSearchActivity::class.java)
        assertEquals(listOf("三国", "剑", "日常"), history(s))
        // Given the order above, child 1 of the history layout is 剑. Tapping it fills the field,
        // switches to the results page and searches again.
        s.findViewById<ViewGroup>(R.id.fl_home_search_history).getChildAt(1).performClick()
        assertEquals("剑", s.findViewById<EditText>(R.id.et_home_novel_search).text.toString())
        assertEquals(1, s.findViewById<ViewSwitcher>(R.id.vs_home_search).displayedChild)
        waitUntil { titles(s, R.id.rv_home_search_result) == listOf("青云剑歌") }
        s.findViewById<View>(R.id.iv_search_delete).performClick()
        // iv_search_delete empties the whole history, not only one entry.
        assertEquals(emptyList<String>(), history(s))
    }

    @Test
    fun readingHistoryListsReadsAndDeletesSelected() {
        // The three reads below are expected to be the only entries in the history.
        newUser(0)
        // entries are made by reading a chapter: an audio book, a cartoon, then a novel
        for (id in listOf("301", "101", "201")) HttpCall.service.novelChapterInfo(DesUtil.encrypt(id), DesUtil.encrypt("1")).blockingFirst()
        val main = home()
        main.findViewById<View>(R.id.iv_home_read_record).performClick()
        val r = next(main, MyReadRecordActivity::class.java)
        waitUntil { titles(r, R.id.rv_my_read_record).size == 3 }
        // Newest first: 201 was read last, so 星海拾光 leads, and 301 was read first, so 夜读三国 ends the
        // list.
        assertEquals(listOf("星海拾光", "猫咪侦探社", "夜读三国"), titles(r, R.id.rv_my_read_record))
        tap(r, R.id.rv_my_read_record, "星海拾光")
        assertEquals(201, opened(r, NovelNewDetailActivity::class.java))
        tap(r, R.id.rv_my_read_record, "猫咪侦探社")
        assertEquals(101, opened(r, CartoonDetailActivity::class.java))
        tap(r, R.id.rv_my_read_record, "夜读三国")
        assertEquals(301, opened(r, NovelDetailActivity::class.java))
        // edit mode: select all and back, then one row, and delete it on the server
        val edit = r.findViewById<TextView>(R.id.tv_bar_red_orange_right_text)
        val all = r.findViewById<TextView>(R.id.tv_my_read_record_edit_all_select)
        val delete = r.findViewById<TextView>(R.id.tv_my_read_record_edit_all_delete)
        delete.performClick()   // nothing selected: nothing is asked
        edit.performClick()
        // In edit mode the bar's right text switches to 取消, and the select-all control becomes
        // visible.
        assertEquals("取消", edit.text.toString())
        assertTrue(all.isShown)
        all.performClick()
        // The delete label counts the selected rows: select all with three rows gives 3, and
        // pressing it again clears the count back to 0.
        assertEquals("删除(3)", delete.text.toString())
        all.performClick()
        assertEquals("删除(0)", delete.text.toString())
        // Drains the activities started by the earlier taps, so the peek below sees only what the
        // next tap starts.
        while (shadowOf(r).nextStartedActivity != null) continue
        tap(r, R.id.rv_my_read_record, "猫咪侦探社")
        // In edit mode a row tap selects the row instead of opening it, so no activity is started
        // and the count becomes 1.
        assertEquals(null, shadowOf(r).peekNextStartedActivity())
        assertEquals("删除(1)", delete.text.toString())
        delete.performClick()
        // No dialog is answered, so the delete request goes out on the click itself and the row
        // leaves the list once the server replies.
        waitUntil { titles(r, R.id.rv_my_read_record) == listOf("星海拾光", "夜读三国") }
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        // the server kept the deletion; deleting everything closes the screen
        val again = Robolectric.buildActivity(MyReadRecordActivity::class.java).setup().get()
        waitUntil { titles(again, R.id.rv_my_read_record) == listOf("星海拾光", "夜读三国") }
        again.findViewById<View>(R.id.tv_bar_red_orange_right_text).performClick()
        again.findViewById<View>(R.id.tv_my_read_record_edit_all_select).performClick()
        again.findViewById<View>(R.id.tv_my_read_record_edit_all_delete).performClick()
        // Once every row is deleted, the screen finishes itself.
        waitUntil { again.isFinishing }
    }

    private fun search(s: Activity, text: String) {
        val et = s.findViewById<EditText>(R.id.et_home_novel_search)
        // The screen is laid out first so the field can take focus; requestFocus returning false
        // fails the test here instead of later.
        layout(s)
        assertTrue(et.requestFocus())
        shadowOf(s).setCurrentFocus(et)   // Robolectric keeps its own focus record for the activity
        et.setText(text)
        // IME_ACTION_SEARCH reaches the screen's editor-action handling the way the keyboard's
        // search key would.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    /**
     * Child n of the kind strip: 1 opens cartoons, 2 audio books and 3 videos, as the detail
     * screens opened in the test show.
     */
    private fun tab(s: Activity, n: Int) = s.findViewById<ViewGroup>(R.id.si_home_search).getChildAt(n).performClick()

    /**
     * The history texts in layout order, which the test expects to be newest first.
     */
    private fun history(s: Activity) = texts(s.findViewById<View>(R.id.fl_home_search_history))

    /** The title of each row shown in the list [rv], the screen laid out tall enough for all. */
    private fun titles(a: Activity, rv: Int): List<String> {
        // Only laid-out children exist in a RecyclerView, so layout runs first; a hidden list
        // counts as having no rows.
        layout(a)
        val list = a.findViewById<RecyclerView>(rv)
        return if (!list.isShown) emptyList() else (0 until list.childCount).mapNotNull { texts(list.getChildAt(it)).firstOrNull() }
    }

    private fun tap(a: Activity, rv: Int, title: String) {
        val list = a.findViewById<RecyclerView>(rv)
        (0 until titles(a, rv).size).map { list.getChildAt(it) }.first { texts(it).contains(title) }.performClick()
    }
}
