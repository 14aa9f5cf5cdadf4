/*
 * Tests the chapter list's prices and its free or paid openings. It also tests the reader's
 * chapter paging, coin charges and ad link, and that the server remembers the last chapter read.
 * Tests set the balance with newUser, open chapters by tapping their titles, and judge where a tap
 * went by peeking at the next started intent. A paid chapter the balance cannot cover leads to the
 * share dialog instead of the reader.
 */
package com.garlatro.novel.novel

import android.view.View
import android.widget.ImageView
import com.garlatro.novel.R
import com.garlatro.novel.home.novel.detail.NovelChaptersActivity
import com.garlatro.novel.home.reader.AdvertDetailActivity
import com.garlatro.novel.home.reader.NovelReaderActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

class NovelReadTest : NovelTestBase() {

    private fun reader(from: android.app.Activity): NovelReaderActivity {
        val reader = next(from, NovelReaderActivity::class.java)
        // Waits until the reader shows at least two texts, so its chapter content has loaded.
        waitUntil { texts(reader).size >= 2 }
        return reader
    }

    /** Opens the chapter at [title] from the list and says whether the reader (not the share flow) came. */
    private fun open(chapters: NovelChaptersActivity, title: String): Boolean {
        tap(chapters.window.decorView, title)
        // Peeks rather than takes the intent, so the caller can still take it or open the reader
        // from it.
        return shadowOf(chapters).peekNextStartedActivity()?.component?.className == NovelReaderActivity::class.java.name
    }

    /**
     * Searches depth-first for the first image view that has a click listener.
     */
    private fun adPicture(view: View): ImageView? = when (view) {
        is ImageView -> if (view.hasOnClickListeners()) view else null
        is android.view.ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { adPicture(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    @Test
    fun chapterListJob() {
        newUser(100)
        val chapters = chapters("星海拾光")
        waitUntil { texts(chapters).contains("最新:第五章 跃迁") }
        // paid from the fourth chapter on (paychapter 3)
        assertEquals(2, texts(chapters).count { it == "30书币" })
        assertTrue(open(chapters, "第二章 芯片的声音"))
        val free = shadowOf(chapters).nextStartedActivity
        // The reader gets the novel id 201, the chapter number 2 and the chapter id 20102, all as
        // strings.
        assertEquals(listOf("201", "2", "20102"), listOf(free.getStringExtra("anid"), free.getStringExtra("chaps"), free.getStringExtra("id")))
        assertTrue(open(chapters, "第四章 追兵"))
    }

    @Test
    fun chapterPriceAgainstTheBalance() {
        newUser(29)
        val chapters = chapters("星海拾光")
        assertTrue(open(chapters, "第三章 星图"))
        // Takes the reader intent from chapter three so the next peek sees only what the paid tap
        // starts.
        shadowOf(chapters).nextStartedActivity
        // Chapter four costs 30 coins, one more than the 29 held, so the share flow starts instead
        // of the reader.
        assertTrue(!open(chapters, "第四章 追兵"))
        assertEquals("书币不足,分享即可获得", toast())
        shareDialog(chapters)
    }

    @Test
    fun readerJob() {
        val mobile = newUser(100)
        val detail = novelDetail("星海拾光")
        detail.findViewById<View>(R.id.ll_novel_new_read).performClick()
        val reader = reader(detail)
        waitUntil { texts(reader).contains("第一章 废弃空间站") }
        assertTrue(texts(reader).any { it.startsWith("林舟在废弃空间站的货舱里醒来") })
        tap(reader.window.decorView, "上一章")
        assertEquals("已经是第一章啦!", toast())
        for (title in listOf("第二章 芯片的声音", "第三章 星图", "第四章 追兵", "第五章 跃迁")) {
            waitUntil { find(reader.window.decorView, "下一章") != null }
            tap(reader.window.decorView, "下一章")
            waitUntil { texts(reader).contains(title) }
        }
        // Chapters four and five cost 30 coins each: 100 minus 60 leaves 40.
        assertEquals(40, StubServer.coins(mobile))
        tap(reader.window.decorView, "下一章")
        assertEquals("已经是最后一章啦!", toast())
        tap(reader.window.decorView, "上一章")
        waitUntil { texts(reader).contains("第四章 追兵") }

        // the ad picture opens the advert page
        adPicture(reader.window.decorView)!!.performClick()
        assertEquals(AdvertDetailActivity::class.java.name, shadowOf(reader).nextStartedActivity.component!!.className)

        // the server kept the chapter read last: the detail now continues there
        val again = novelDetail("星海拾光")
        assertTrue(texts(again).contains("继续阅读"))
        again.findViewById<View>(R.id.ll_novel_new_read).performClick()
        // The step back to chapter four made it the last chapter read, so reading resumes at 4.
        assertEquals("4", shadowOf(again).nextStartedActivity.getStringExtra("chaps"))
    }

    @Test
    fun readerCoinsShortStartsSharing() {
        newUser(10)
        val chapters = chapters("星海拾光")
        open(chapters, "第三章 星图")
        val reader = reader(chapters)
        waitUntil { texts(reader).contains("第三章 星图") }
        // With 10 coins the paid fourth chapter cannot be bought, so the reader offers sharing and
        // stays on chapter three.
        tap(reader.window.decorView, "下一章")
        shareDialog(reader)
        assertTrue(ShadowToast.showedToast("书币不足,分享即可获得"))
        assertTrue(texts(reader).contains("第三章 星图"))
    }
}
