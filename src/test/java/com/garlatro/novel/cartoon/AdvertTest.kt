package com.garlatro.novel.cartoon

import android.webkit.WebView
import androidx.viewpager.widget.ViewPager
import com.garlatro.novel.MainActivity
import com.garlatro.novel.R
import com.garlatro.novel.home.reader.AdvertDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class AdvertTest : CartoonTestBase() {

    private fun loaded(a: AdvertDetailActivity) = shadowOf(a.findViewById<WebView>(R.id.wv_advert)).lastLoadedUrl

    @Test
    fun bannerLinkOpensItsPageAndAnEmptyUrlLoadsNothing() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { texts(main).contains("主编力荐") }
        val pager = (main.findViewById<android.view.ViewGroup>(R.id.banner_blurry)).getChildAt(0) as ViewPager
        pager.getChildAt(0).performClick()
        val advert = next(main, AdvertDetailActivity::class.java)
        val url = advert.intent.getStringExtra("adLinkUrl")!!
        assertTrue(url, url.matches(Regex("http://127.0.0.1:\\d+/page/book/\\d+")))
        assertEquals(url, loaded(advert))
        AdvertDetailActivity.startAdvertDialogActivity(main, "")
        assertNull(loaded(next(main, AdvertDetailActivity::class.java)))
    }
}
