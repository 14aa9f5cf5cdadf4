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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The README's start command: does the host's part only. Starts the launcher activity as Android
 * would, agrees on the first-run dialog as a user would, and saves each screen it reaches as a PNG
 * under target/screens/ with its visible texts printed. Not part of the default test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
        com.garlatro.novel.utils.Preference(com.garlatro.novel.app.AppConstants.first, true).value = true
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
    }
}
