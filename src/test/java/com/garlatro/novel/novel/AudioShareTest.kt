package com.garlatro.novel.novel

import android.os.Looper
import android.os.SystemClock
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.garlatro.novel.MyApplication
import com.garlatro.novel.R
import com.garlatro.novel.home.novel.detail.NovelDetailActivity
import com.garlatro.novel.share.model.ShareBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.IOException
import java.time.Duration

class AudioShareTest : NovelTestBase() {

    @Before
    fun oneSecondChapters() {
        // Robolectric's player takes a fifth of a second to buffer any source, then plays it for one second
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 200) }
    }

    private fun audioDetail(): NovelDetailActivity {
        val main = home()
        waitUntil { find(main.window.decorView, "夜读三国") != null }
        tap(main.window.decorView, "夜读三国")
        val detail = next(main, NovelDetailActivity::class.java)
        waitUntil { texts(detail).contains("第四回 单刀赴会") }
        // the screen offers sharing as it opens; the user closes that dialog
        shareDialog(detail).findViewById<View>(R.id.tv_share_cancel).performClick()
        ShadowToast.reset()
        return detail
    }

    /** The audio of this chapter of the book as the server serves it. */
    private fun audio(chapter: Int) = DataSource.toDataSource(MyApplication.INSTANCE.getString(R.string.base_url) + "media/audio_301_$chapter.wav")

    /** Whether the player holds the audio of this chapter. */
    private fun plays(detail: NovelDetailActivity, chapter: Int) = shadowOf(detail.mediaPlayer).dataSource == audio(chapter)

    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun audioDetailJob() {
        newUser(100)
        val detail = audioDetail()
        assertTrue(texts(detail).containsAll(listOf("夜读三国", "一盏灯，一壶茶，老周讲三国，讲的是英雄，也是人情。", "第一回 桃园结义")))
        // paid from the third chapter on (paychapter 2)
        assertEquals(2, texts(detail).count { it == "8书币" })

        val tapped = SystemClock.uptimeMillis()
        tap(detail.window.decorView, "第一回 桃园结义")
        // the screen goes on while the chapter buffers, and it plays once buffered
        assertTrue(SystemClock.uptimeMillis() - tapped < 200)
        idleFor(200)
        assertTrue(detail.mediaPlayer!!.isPlaying)
        assertTrue(plays(detail, 1))
        // the next chapter follows when one ends
        idleFor(1300)
        assertTrue(plays(detail, 2))
        assertTrue(detail.mediaPlayer!!.isPlaying)

        detail.findViewById<View>(R.id.tv_novel_detail_add_collect).performClick()
        waitUntil { toast() == "已收藏" }

        // the server kept the chapter played last: subscribing goes on from there
        val again = audioDetail()
        waitUntil { texts(again).contains("继续订阅") }
        again.findViewById<View>(R.id.tv_novel_detail_add_subscription).performClick()
        assertTrue(plays(again, 2))
        // a next chapter whose address the player refuses ends the play with a notice
        ShadowMediaPlayer.addException(audio(3), IOException("bad address"))
        idleFor(1300)
        assertTrue(!again.mediaPlayer!!.isPlaying)
        assertEquals("暂时无法播放，请稍后重试！", toast())
        layout(again)
        val rows = again.findViewById<RecyclerView>(R.id.rv_novel_detail_chapter)
        assertTrue((0 until rows.childCount).none { rows.getChildAt(it).findViewById<View>(R.id.avi_novel_detail_chapter).isShown })
    }

    @Test
    fun audioCoinsShortSharesAndShowsTheResult() {
        newUser(0)
        val detail = audioDetail()
        tap(detail.window.decorView, "第三回 赤壁之战")
        assertTrue(ShadowToast.showedToast("书币不足,分享即可获得"))
        share(detail, "QQ")
        assertEquals("分享失败", toast())
        assertTrue(!detail.mediaPlayer!!.isPlaying)
    }

    @Test
    fun shareFlowJob() {
        newUser(0)
        val chapters = chapters("星海拾光")
        for (channel in listOf("QQ", "QQ空间", "微信", "朋友圈")) {
            tap(chapters.window.decorView, "第四章 追兵")
            val dialog = shareDialog(chapters)
            assertTrue(texts(dialog.window!!.decorView).containsAll(listOf("QQ", "QQ空间", "微信", "朋友圈")))
            val started = share(chapters, channel)
            val bean = started.getSerializableExtra("share_bean") as ShareBean
            assertTrue(bean.url, bean.url.matches(Regex("http://127.0.0.1:\\d+/index.php\\?m=App&c=Index&a=shareto&uid=[1-9]\\d*")))
            // no QQ or WeChat app here: the SDK and the QQ stand-in report a failure
            assertEquals("分享失败", toast())
        }
    }
}
