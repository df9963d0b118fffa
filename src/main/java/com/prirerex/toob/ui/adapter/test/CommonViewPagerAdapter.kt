/*
 * Pages through a fixed list of views that already exist: each page's view is added to the
 * container when it is instantiated and removed when it is destroyed. The view itself serves as
 * the page's key.
 */
package com.prirerex.toob.ui.adapter.test

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * A ViewPager showing the given views, one per page.
 */
class CommonViewPagerAdapter(private val views: List<View>) : PagerAdapter() {

    override fun getCount(): Int = views.size

    /**
     * instantiateItem returns the view itself, so an identity check matches a page to its view.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = views[position]
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
