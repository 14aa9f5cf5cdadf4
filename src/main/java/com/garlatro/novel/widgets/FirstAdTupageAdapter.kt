/*
 * Pages a list of image file paths through a FragmentPagerAdapter, creating each position's
 * fragment on demand.
 */
package com.garlatro.novel.widgets

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * One FirstAdPf per path in paths.
 */
class FirstAdTupageAdapter : FragmentPagerAdapter{

    val paths: List<String>

    constructor(fm: FragmentManager,paths: List<String>) : super(fm){
        this.paths = paths
    }

    override fun getCount(): Int {
        return paths.size
    }

    override fun getItem(position: Int): Fragment {
        return FirstAdPf.newInstance(position,getPageTitle(position))
    }

    /**
     * The title is the path itself, and getItem hands it to the fragment as its image file.
     */
    override fun getPageTitle(position: Int): String {
        return paths[position]
    }
}
