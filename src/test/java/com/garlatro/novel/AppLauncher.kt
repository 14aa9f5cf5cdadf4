package com.garlatro.novel

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.Button
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * The README's start command: does the host's part only. Starts the launcher activity as Android
 * would, agrees on the first-run dialog as a user would, and saves each screen it reaches as a PNG
 * under target/screens/ with its visible texts printed. Then starts the launcher again, as a later
 * run does, once MainActivity has saved the launch-ad images. Not part of the default test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w393dp-h851dp-xhdpi")
class AppLauncher : AppTest() {

    private var shot = 0

    private fun save(name: String, view: View) {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/${++shot}-$name.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== $file: ${texts(view)}")
    }

    private fun save(name: String, activity: Activity) = save(name, activity.window.decorView)

    @Test
    fun run() {
        com.garlatro.novel.utils.Preference(com.garlatro.novel.app.AppConstants.KEY_FIRST_START, true).value = true
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val consent = ShadowDialog.getLatestDialog()
        save("consent", consent.window!!.decorView)
        shadowOf(MyApplication.INSTANCE).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        consent.findViewById<Button>(R.id.goin).performClick()
        waitUntil { shadowOf(splash).peekNextStartedActivity() != null }
        val main = next(splash, MainActivity::class.java)
        waitUntil { texts(main).contains("主编力荐") }
        Thread.sleep(1500)
        waitUntil { true }
        save("home", main)
        for ((tab, name) in listOf(R.id.ll_main_nav_book_rack to "bookshelf", R.id.sanxiang to "sanxiang", R.id.ll_main_nav_book_member to "member")) {
            main.findViewById<View>(tab).performClick()
            waitUntil { true }
            Thread.sleep(1000)
            waitUntil { true }
            save(name, main)
        }
        // a later run: the same storage, no consent, the launch-ad images MainActivity saved
        val ads = listOf(0, 1).map { File(MyApplication.INSTANCE.externalCacheDir, com.garlatro.novel.app.AppConstants.qidongyeadname + it + ".png") }
        waitUntil { ads.all { it.length() > 0 } }
        Thread.sleep(500)
        val again = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitUntil { true }
        save("launch-ad", again)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val later = next(again, MainActivity::class.java)
        waitUntil { texts(later).contains("主编力荐") }
        Thread.sleep(1500)
        waitUntil { true }
        save("home-later", later)
    }
}
