/*
 * Feeds a ViewPager a replaceable set of fragments and their tab titles. setData clears and
 * refills both lists together, and the page count comes from fragments. So titles needs at least
 * one entry per fragment, or getPageTitle goes out of range.
 */
package com.prirerex.toob.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * A null manager throws here because of !!.
 */
class HomePageAdapter(fm: FragmentManager?) : FragmentPagerAdapter(fm!!) {

    private val fragments = ArrayList<Fragment>()
    private val titles = ArrayList<String>()

    fun setData(fragments: List<Fragment>, titles: List<String>) {
        this.fragments.clear()
        this.fragments.addAll(fragments)
        this.titles.clear()
        this.titles.addAll(titles)
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): String = titles[position]
}
