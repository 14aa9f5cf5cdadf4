/*
 * Opens the cartoon 猫咪侦探社 through the home search and checks its detail screen, chapter grid,
 * sorting, reading and loading of further chapters. It also covers the coin charge for paid
 * chapters and collecting. The helpers share one path: detail() searches and taps the result,
 * open() taps a button and returns the chapter screen, and pages() turns the adapter's urls into
 * file names. A chapter screen counts as loaded once its list has an adapter.
 */
package com.garlatro.novel.cartoon

import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.garlatro.novel.R
import com.garlatro.novel.home.cartoon.CartoonChapterContentActivity
import com.garlatro.novel.home.cartoon.CartoonChapterContentAdapter
import com.garlatro.novel.home.cartoon.CartoonDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

class CartoonDetailTest : CartoonTestBase() {

    /** 猫咪侦探社 (id 101) through MainActivity's search, cartoon tab; its chapter grid shown. */
    private fun detail(): CartoonDetailActivity {
        val search = search("鱼干", 1)
        tapRow(search, R.id.rv_home_search_result, 0)
        val detail = next(search, CartoonDetailActivity::class.java)
        val grid = detail.findViewById<RecyclerView>(R.id.rv_cartoon_detail_chapter)
        // Position 3 is the fourth and last chapter, and the recommendation heading arrives
        // separately, so both are waited for.
        waitUntil { grid.findViewHolderForAdapterPosition(3) != null && texts(detail).contains("猜你喜欢") }
        return detail
    }

    /** Taps [id] on the detail screen; returns the chapter screen it opens with its pages loaded. */
    private fun open(detail: CartoonDetailActivity, id: Int): CartoonChapterContentActivity {
        detail.findViewById<View>(id).performClick()
        return pagesOf(next(detail, CartoonChapterContentActivity::class.java))
    }

    private fun pagesOf(read: CartoonChapterContentActivity): CartoonChapterContentActivity {
        waitUntil { read.findViewById<RecyclerView>(R.id.rv_cartoon_chapter_content).adapter != null }
        return read
    }

    /**
     * Only the file name after the last slash is kept, so the checks do not depend on the server's
     * address.
     */
    private fun pages(read: CartoonChapterContentActivity) =
        (read.findViewById<RecyclerView>(R.id.rv_cartoon_chapter_content).adapter as CartoonChapterContentAdapter).data
            .map { it.substringAfterLast("/") }

    @Test
    fun cartoonDetailFromSearchReadsChapterPagesAndLoadsTheNext() {
        val detail = detail()
        val shown = texts(detail)
        // info, the grid with prices on the chapters after paychapter 2, recommendations
        assertTrue(shown.toString(), shown.containsAll(listOf("猫咪侦探社", "团子工作室  连载中", "收藏：500", "开始阅读", "猜你喜欢", "剑与魔王")))
        // The grid shows a price of 10 after the third and fourth chapters only, the chapters
        // after paychapter 2.
        assertEquals(listOf("第1话 失踪的鱼干", "第2话 屋顶上的脚印", "第3话 夜猫会议", "10", "第4话 真凶现身", "10"),
            texts(detail.findViewById<View>(R.id.rv_cartoon_detail_chapter)))
        assertTrue(shown.any { it.endsWith("更新至:第4话 真凶现身") })
        val read = open(detail, R.id.tv_cartoon_detail_start_read)
        assertEquals(listOf("page_101_1_1.png", "page_101_1_2.png", "page_101_1_3.png"), pages(read))
        read.findViewById<SmartRefreshLayout>(R.id.srl_cartoon_chapter_content).autoLoadMore()
        // Chapter 1 has three pages and load more appends chapter 2's three, giving 3 + 3 = 6.
        waitUntil { pages(read).size == 6 }
        assertEquals("page_101_2_3.png", pages(read).last())
    }

    @Test
    fun sortingKeepsStartReadAndUpdateLineOnTheirChaptersAndTheLastHasNoMore() {
        // With 100 coins, opening the paid last chapter below is not refused.
        newUser(100)
        val detail = detail()
        detail.findViewById<View>(R.id.tv_cartoon_detail_p).performClick()
        waitUntil { true }
        // newest first, each price staying with its chapter
        assertEquals(listOf("第4话 真凶现身", "10", "第3话 夜猫会议", "10", "第2话 屋顶上的脚印", "第1话 失踪的鱼干"),
            texts(detail.findViewById<View>(R.id.rv_cartoon_detail_chapter)))
        detail.findViewById<View>(R.id.tv_cartoon_detail_start_read).performClick()
        // After sorting, start read still starts the chapter with id 10101, whose pages begin with
        // page_101_1_1.
        assertEquals(10101, shadowOf(detail).peekNextStartedActivity().getIntExtra("id", 0))
        assertEquals("page_101_1_1.png", pages(pagesOf(next(detail, CartoonChapterContentActivity::class.java))).first())
        // Opens chapter 4, the last, whose pages start with page_101_4_1.
        val last = open(detail, R.id.tv_cartoon_catalogue_title)
        assertEquals("page_101_4_1.png", pages(last).first())
        last.findViewById<SmartRefreshLayout>(R.id.srl_cartoon_chapter_content).autoLoadMore()
        // The last chapter has no next one, so load more only reports no more data and the three
        // pages stay.
        assertTrue(texts(last).contains("没有更多数据了"))
        assertEquals(3, pages(last).size)
    }

    @Test
    fun paidChapterChargesCoinsOrStartsTheShareFlowAndReadingContinues() {
        // Five coins are fewer than the price of 10, so opening the third chapter must fail and
        // leave the balance at 5.
        val mobile = newUser(5)
        val detail = detail()
        // Row 2 is the third chapter, the first one with a price.
        tapRow(detail, R.id.rv_cartoon_detail_chapter, 2)
        val short = next(detail, CartoonChapterContentActivity::class.java)
        waitUntil { (short.supportFragmentManager.findFragmentByTag("ShareDialog") as? DialogFragment)?.dialog?.isShowing == true }
        assertTrue(toast()!!.startsWith("您的书币不够"))
        assertEquals(5, StubServer.coins(mobile))
        // loading on from the free second chapter is refused too; once the balance is raised it reaches the third
        val second = detail()
        tapRow(second, R.id.rv_cartoon_detail_chapter, 1)
        val read = pagesOf(next(second, CartoonChapterContentActivity::class.java))
        val more = read.findViewById<SmartRefreshLayout>(R.id.srl_cartoon_chapter_content)
        more.autoLoadMore()
        waitUntil { (read.supportFragmentManager.findFragmentByTag("ShareDialog") as? DialogFragment)?.dialog?.isShowing == true }
        assertTrue(!texts(read).contains("正在加载…"))
        // Raising the balance to 30 lets load more buy the third chapter: 30 - 10 = 20.
        StubServer.setCoins(mobile, 30)
        more.autoLoadMore()
        waitUntil { pages(read).size == 6 }
        assertEquals("page_101_3_1.png", pages(read)[3])
        assertEquals(20, StubServer.coins(mobile))
        // back on the detail, the button continues from the chapter read last
        val back = detail()
        assertTrue(texts(back).contains("继续阅读"))
        // Continuing with the third chapter, already paid for, does not charge again, so the
        // balance stays at 20.
        assertEquals("page_101_3_1.png", pages(open(back, R.id.tv_cartoon_detail_start_read)).first())
        assertEquals(20, StubServer.coins(mobile))
    }

    @Test
    fun collectWorksOnceThenTheServerRefuses() {
        newUser(0)
        val detail = detail()
        // The second tap must reach the server and get its refusal, not be handled by the screen
        // alone.
        detail.findViewById<View>(R.id.tv_cartoon_detail_collect_num).performClick()
        waitUntil { toast() == "已收藏" }
        detail.findViewById<View>(R.id.tv_cartoon_detail_collect_num).performClick()
        waitUntil { toast() == "已经收藏过了" }
    }
}
