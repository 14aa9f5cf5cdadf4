/*
 * Checks that AdvertDetailActivity opened with an empty url leaves its WebView without any loaded
 * url.
 */
package com.garlatro.novel.cartoon

import android.webkit.WebView
import com.garlatro.novel.MainActivity
import com.garlatro.novel.R
import com.garlatro.novel.home.reader.AdvertDetailActivity
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class AdvertTest : CartoonTestBase() {

    @Test
    fun anEmptyUrlLoadsNothing() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AdvertDetailActivity.startAdvertDialogActivity(main, "")
        assertNull(shadowOf(next(main, AdvertDetailActivity::class.java).findViewById<WebView>(R.id.wv_advert)).lastLoadedUrl)
    }
}
