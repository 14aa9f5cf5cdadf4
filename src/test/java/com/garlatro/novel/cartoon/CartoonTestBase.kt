package com.garlatro.novel.cartoon

import android.app.Activity
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.garlatro.novel.AppTest
import com.garlatro.novel.R
import com.garlatro.novel.home.novel.search.HomeSearchActivity
import com.garlatro.novel.widgets.SimpleIndicator
import org.robolectric.Shadows.shadowOf

/** The steps the cartoon, video and advert tests share: the home search and list taps. */
abstract class CartoonTestBase : AppTest() {


    /** MainActivity's home search: types [keyword], picks tab [tab] (1 cartoon, 3 video), then searches. */
    fun search(keyword: String, tab: Int): HomeSearchActivity {
        val main = home()
        main.findViewById<LinearLayout>(R.id.ll_home_search).performClick()
        val search = next(main, HomeSearchActivity::class.java)
        val et = search.findViewById<EditText>(R.id.et_home_novel_search)
        et.setText(keyword)
        search.findViewById<SimpleIndicator>(R.id.si_home_search).getChildAt(tab).performClick()
        shadowOf(search).setCurrentFocus(et) // Robolectric keeps the focus apart from the views
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        return search
    }

    /** Taps row [position] of the list [id] once it shows that row. */
    fun tapRow(a: Activity, id: Int, position: Int) {
        val rv = a.findViewById<RecyclerView>(id)
        waitUntil { rv.findViewHolderForAdapterPosition(position) != null }
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }
}
