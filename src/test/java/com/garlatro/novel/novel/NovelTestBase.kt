package com.garlatro.novel.novel

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.GridView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.garlatro.novel.home.novel.NovelNewDetailActivity
import com.garlatro.novel.home.novel.detail.NovelChaptersActivity
import com.garlatro.novel.share.view.ShareActivity
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import android.view.ViewGroup
import android.widget.TextView
import com.garlatro.novel.AppTest
import com.garlatro.novel.R

/** Shared steps of the novel and audio tests: taps on what the screens show, the share dialog. */
abstract class NovelTestBase : AppTest() {


    fun find(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /** Taps the shown text: the nearest view that listens for clicks takes it. */
    fun tap(root: View, text: String) {
        var v: View? = find(root, text) ?: throw AssertionError("no $text")
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
    }

    /** The novel's detail screen, opened from its title on the home page. */
    fun novelDetail(title: String): NovelNewDetailActivity {
        val main = home()
        tap(main.window.decorView, title)
        val detail = next(main, NovelNewDetailActivity::class.java)
        waitUntil { detail.findViewById<TextView>(R.id.tv_novel_new_newest_title).text.isNotEmpty() && texts(detail).contains(title) }
        return detail
    }

    /** The chapter list opened from the novel's catalogue. */
    fun chapters(title: String): NovelChaptersActivity {
        val detail = novelDetail(title)
        detail.findViewById<View>(R.id.ll_novel_new_catalogue).performClick()
        val chapters = next(detail, NovelChaptersActivity::class.java)
        waitUntil { find(chapters.window.decorView, "第一章 废弃空间站") != null }
        return chapters
    }

    /** The share dialog shareForCoins shows, once the share URL came. */
    fun shareDialog(activity: FragmentActivity): Dialog {
        waitUntil { (activity.supportFragmentManager.findFragmentByTag("ShareDialog") as? DialogFragment)?.dialog?.isShowing == true }
        return (activity.supportFragmentManager.findFragmentByTag("ShareDialog") as DialogFragment).dialog!!
    }

    /** Taps a channel of the share dialog and runs the ShareActivity it starts; its answer goes back. */
    fun share(activity: FragmentActivity, channel: String): Intent {
        val dialog = shareDialog(activity)
        val grid = dialog.findViewById<GridView>(R.id.gv_share_channels)
        val position = (0 until grid.adapter.count).first { find(grid.adapter.getView(it, null, grid), channel) != null }
        grid.performItemClick(null, position, position.toLong())
        val started = shadowOf(activity).peekNextStartedActivity()
        val share = next(activity, ShareActivity::class.java)
        assertTrue(share.isFinishing)
        result(activity, share)
        return started
    }
}
