/*
 * Drives the app's start and its main screen against the server's data. The first test takes a
 * first start through SplashActivity's dialog into MainActivity and checks that the banner and
 * sections are filled. The second gives a later run a cached launch ad that cannot be decoded,
 * then checks that MainActivity still opens. The third checks that MainActivity finishes only
 * after ten minutes in one stretch in the background.
 */
package com.garlatro.novel

import android.Manifest
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.garlatro.novel.app.AppConstants
import com.garlatro.novel.utils.Preference
import android.os.Looper
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

// Native graphics decode the cached launch-ad files for real.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest : AppTest() {

    @Test
    fun launcherThroughConsentToHomeWithServerData() {
        // With KEY_FIRST_START true, SplashActivity shows the dialog that the test leaves through
        // its goin button.
        Preference(AppConstants.KEY_FIRST_START, true).value = true
        // The permission is granted before the activity is built, so SplashActivity already holds
        // it when it starts.
        shadowOf(MyApplication.INSTANCE).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.goin).performClick()
        // The splash starts MainActivity asynchronously, so the test waits for a started intent
        // before next takes it.
        waitUntil { shadowOf(splash).peekNextStartedActivity() != null }
        val main = next(splash, MainActivity::class.java)
        // the banner and the sections come from the server's data file
        waitUntil { texts(main).contains("主编力荐") }
        // These labels come from the home layout and the bottom navigation, so they are checked
        // only once the server's banner text has arrived.
        assertTrue(texts(main).containsAll(listOf("星海拾光", "精品听书", "书架", "我的")))
        assertTrue(main.findViewById<RecyclerView>(R.id.rv_three_home).adapter!!.itemCount > 0)
        val blurry = main.findViewById<ViewPager>(R.id.vp_banner_blurry)
        assertTrue(blurry.adapter!!.count > 0)
    }

    @Test
    fun laterRunShowsAnUndecodableLaunchAdThenOpensMain() {
        // a download that broke off leaves a file that is no picture
        Preference(AppConstants.qidongyeadname + 0, 0L).value = System.currentTimeMillis() / 1000 + 3600
        File(MyApplication.INSTANCE.externalCacheDir, AppConstants.qidongyeadname + "0.png").writeText("not a picture")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Three seconds of looper time let the splash's delayed steps run, so MainActivity must
        // start even though the picture failed to decode.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        next(splash, MainActivity::class.java)
    }

    @Test
    fun mainFinishesTenMinutesAfterItWentToTheBackground() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The first trip to the background lasts 30 seconds and ends in a resume, so it must not
        // count toward the ten minutes.
        controller.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        controller.restart().resume()
        controller.pause().stop()
        // After 9 minutes in the second stop the screen is still open; at 9 + 2 = 11 minutes it
        // has passed ten and is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9))
        assertFalse(controller.get().isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
        assertTrue(controller.get().isFinishing)
    }
}
