/*
 * Covers the novel detail screen: recommendations, collecting, writing comments, rewarding with
 * coins, and the catalogue and reading intents, plus the empty comment state and the reward's
 * checks. Each test creates a user with a set coin balance and opens the detail from the home
 * page. Coin changes are checked against the stub server's balance. The comment helper runs the
 * comment screen and hands its result back to the detail so the comment list reloads.
 */
package com.garlatro.novel.novel

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridView
import androidx.viewpager.widget.ViewPager
import com.garlatro.novel.R
import com.garlatro.novel.home.novel.CommentListActivity
import com.garlatro.novel.home.novel.NovelCommentActivity
import com.garlatro.novel.home.novel.NovelNewDetailActivity
import com.garlatro.novel.home.novel.detail.NovelChaptersActivity
import com.garlatro.novel.home.reader.NovelReaderActivity
import com.garlatro.novel.membership.ChargeCentreActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer

class NovelDetailTest : NovelTestBase() {

    /** Writes a comment on the detail screen and hands the comment screen's answer back to it. */
    private fun comment(detail: NovelNewDetailActivity, text: String) {
        detail.findViewById<View>(R.id.tv_write_comment).performClick()
        val write = next(detail, NovelCommentActivity::class.java)
        // Sending with an empty field only shows a prompt and keeps the comment screen open; only
        // the second send, with text entered, lets the screen finish.
        val send = write.findViewById<View>(R.id.tv_bar_red_orange_right_iv)
        send.performClick()
        assertEquals("请输入您的内容", toast())
        assertFalse(write.isFinishing)
        write.findViewById<EditText>(R.id.edt_comment_content).setText(text)
        send.performClick()
        waitUntil { write.isFinishing }
        result(detail, write)
    }

    @Test
    fun novelDetailJob() {
        val mobile = newUser(100)
        val detail = novelDetail("星海拾光")
        // Recommendations and comments load separately, so both must be shown before the header
        // texts are checked.
        waitUntil { texts(detail).contains("猜你喜欢") && texts(detail).contains("青云剑歌") }
        assertTrue(texts(detail).containsAll(listOf("林间鹿   连载中", "开始阅读", "芯片里的女声到底是谁？", "开头的氛围感太好了，期待后面的冒险。")))
        // five recommendations: a page of three and a page of two, each with its dot
        assertEquals(2, detail.findViewById<ViewPager>(R.id.vp_novel_new_detail).adapter!!.count)
        assertEquals(2, detail.findViewById<ViewGroup>(R.id.ll_novel_new_indicator).childCount)

        // collect, then the same novel again is already collected (locally and from the server)
        detail.findViewById<View>(R.id.ll_novel_new_collect).performClick()
        waitUntil { toast() == "已收藏" }
        detail.findViewById<View>(R.id.ll_novel_new_collect).performClick()
        assertEquals("已收藏无需再收藏", toast())
        // A second detail screen for the same novel also refuses to collect, so the collected
        // state does not live only in the first screen.
        val again = novelDetail("星海拾光")
        again.findViewById<View>(R.id.ll_novel_new_collect).performClick()
        assertEquals("已收藏无需再收藏", toast())

        // a comment written shows on top on return, and in the full list
        comment(detail, "芯片的秘密我猜到了")
        waitUntil { texts(detail).containsAll(listOf("芯片的秘密我猜到了", "芯片里的女声到底是谁？")) }
        // The preview shows the two newest comments, so the oldest drops out here while the full
        // list counts all three.
        assertTrue(!texts(detail).contains("开头的氛围感太好了，期待后面的冒险。"))
        detail.findViewById<View>(R.id.tv_all_comment).performClick()
        val all = next(detail, CommentListActivity::class.java)
        waitUntil { texts(all).contains("总共3评论") }
        assertTrue(texts(all).containsAll(listOf("芯片的秘密我猜到了", "开头的氛围感太好了，期待后面的冒险。")))

        // reward: balance and tiers from the server; 50 coins go
        detail.findViewById<View>(R.id.ll_novel_new_pay).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        waitUntil { texts(dialog.window!!.decorView).containsAll(listOf("账户余额100书币", "10", "1000")) }
        val grid = dialog.findViewById<GridView>(R.id.eg_novel_reward)
        // The tier at position 1 costs 50 coins: 100 minus 50 leaves the 50 the server reports.
        grid.performItemClick(null, 1, 1)
        dialog.findViewById<View>(R.id.btn_novel_reward).performClick()
        waitUntil { toast() == "感谢萌萌哒的您的赏赐！" }
        assertEquals(50, StubServer.coins(mobile))

        // catalogue and start reading
        detail.findViewById<View>(R.id.ll_novel_new_catalogue).performClick()
        val chapters = shadowOf(detail).nextStartedActivity
        assertEquals(NovelChaptersActivity::class.java.name, chapters.component!!.className)
        // paychapter 3 is passed on to the chapter list, which prices the chapters after the
        // third.
        assertEquals(3, chapters.getIntExtra("paychapter", 0))
        detail.findViewById<View>(R.id.ll_novel_new_read).performClick()
        val read = shadowOf(detail).nextStartedActivity
        assertEquals(NovelReaderActivity::class.java.name, read.component!!.className)
        // With nothing read yet, reading starts at chapter 1.
        assertEquals("1", read.getStringExtra("chaps"))
    }

    @Test
    fun firstCommentReplacesTheEmptyState() {
        // Opens another novel from the recommendations; it has no comments, so the first one
        // written must replace the empty-state text.
        newUser(0)
        val detail = novelDetail("星海拾光")
        waitUntil { find(detail.window.decorView, "大漠烽烟") != null }
        tap(detail.window.decorView, "大漠烽烟")
        val other = next(detail, NovelNewDetailActivity::class.java)
        waitUntil { texts(other).containsAll(listOf("大漠烽烟", "暂无评论，快来抢沙发吧")) }
        comment(other, "孤城的故事真好")
        waitUntil { texts(other).contains("孤城的故事真好") }
        assertFalse(texts(other).contains("暂无评论，快来抢沙发吧"))
    }

    @Test
    fun rewardNeedsATierAndEnoughCoins() {
        val mobile = newUser(20)
        val detail = novelDetail("星海拾光")
        detail.findViewById<View>(R.id.ll_novel_new_pay).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        waitUntil { texts(dialog.window!!.decorView).contains("账户余额20书币") }
        val button = dialog.findViewById<View>(R.id.btn_novel_reward)
        // With 20 coins, pressing without a tier only prompts; the 50-coin tier is then refused
        // and the balance stays 20, and the charge link still starts the charge screen.
        button.performClick()
        assertEquals("请选择您要打赏的书币", toast())
        dialog.findViewById<GridView>(R.id.eg_novel_reward).performItemClick(null, 1, 1)
        button.performClick()
        waitUntil { toast() == "出错了，请客观再来一次！" }
        assertEquals(20, StubServer.coins(mobile))
        dialog.findViewById<View>(R.id.tv_novel_goto_charge).performClick()
        assertEquals(ChargeCentreActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
    }
}
