/*
 * Pager adapter that returns fragments from a fixed list by position and reports the list size as
 * the page count.
 */
package com.garlatro.novel.home

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class HomeFourFragmentAdapter(fm: FragmentManager, listFragment: List<Fragment>):
    FragmentPagerAdapter(fm) {
    var mListFragment: List<Fragment>? = listFragment

    override fun getItem(position: Int): Fragment {
        // The !! throws if mListFragment has been set to null, and the position must lie inside
        // the list.
        return mListFragment?.get(position)!!
    }

    override fun getCount(): Int {
        return mListFragment?.size!!
    }
}
