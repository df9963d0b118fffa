/*
 * Sets up a two-tab pager of SchoolD1Fragment pages, with a seek bar and a start/pause button, and
 * opens on the second tab. getInstance stores the requested type in a field. initView fills the
 * parallel fragments and titles lists, binds them to the ViewPager and SlidingTabLayout, and
 * routes clicks on the start/pause button to onClick.
 */
package com.prirerex.toob.ui.fragment.home

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.prirerex.toob.R
import com.prirerex.toob.base.BaseFragment
import com.prirerex.toob.ui.adapter.HomePageAdapter
import com.prirerex.toob.widget.MySeekBar
import com.zj.singclick.SingleClick

class RadioFragment : BaseFragment(), View.OnClickListener {


    private var type = 0
    private var member = 0
    private var index = 0
    private var perType = 0
    private var subjectId: Int = 0
    private var isStart = false
    private var isVisibleShow = false

    companion object {

        fun getInstance(type: Int): RadioFragment {

            val fragment = RadioFragment()
            val args = Bundle()
            fragment.arguments = args
            // type is written straight into the field; the argument bundle stays empty.
            fragment.type = type
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_radio
    }

    override fun initView() {


        // Each string becomes that page's "content" argument, which SchoolD1Fragment wraps as an
        // HTML body and shows.
        fragments.add(SchoolD1Fragment.getInstance("null"))
        fragments.add(SchoolD1Fragment.getInstance("introduce"))

        titles.add("目录")
        titles.add("简介")
        requireView().findViewById<ViewPager>(R.id.viewpager).adapter = HomePageAdapter(childFragmentManager).apply { setData(fragments, titles) }
        requireView().findViewById<ViewPager>(R.id.viewpager).offscreenPageLimit = titles.size
        requireView().findViewById<SlidingTabLayout>(R.id.sliding_tabs).setViewPager(requireView().findViewById<ViewPager>(R.id.viewpager))
        // Index 1 selects the second page, so the fragment opens on the second tab rather than the
        // first.
        requireView().findViewById<ViewPager>(R.id.viewpager).currentItem = 1


        requireView().findViewById<MySeekBar>(R.id.sb_progress_seekbar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })

        requireView().findViewById<ImageView>(R.id.bt_start_pause).setOnClickListener(this)
    }

    override fun lazyLoad() {


    }

    /**
     * Property initializers run at construction, so these lists already exist when initView uses
     * them, even though they are declared below it.
     */
    private val titles = ArrayList<String>()
    private val fragments = ArrayList<Fragment>()
    @SingleClick
    override fun onClick(v: View) {

        when (v.id) {


        }
    }


}
