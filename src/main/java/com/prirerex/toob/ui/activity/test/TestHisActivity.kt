/*
 * Shows two TestHisFragment pages, built with 1 and 2, in a ViewPager bound to sliding tabs. The
 * intent's "position" extra chooses the first page shown.
 */
package com.prirerex.toob.ui.activity.test

import android.view.View
import android.widget.PopupWindow
import androidx.fragment.app.Fragment
import com.prirerex.toob.R
import com.prirerex.toob.base.BaseActivity
import com.prirerex.toob.ui.adapter.HomePageAdapter
import com.prirerex.toob.ui.fragment.test.TestHisFragment
import kotlinx.android.synthetic.main.common_tab_viewpager.*

class TestHisActivity : BaseActivity(), View.OnClickListener {
    private val titles: MutableList<String> = ArrayList()
    private val fragments: MutableList<Fragment> = ArrayList()
    // Index of the page to open, 0 when the intent has no extras.
    private var position = 0
    override fun layoutId(): Int {
        return R.layout.common_tab_viewpager
    }

    override fun start() {
        initData()
    }

    override fun initView() {
        if (intent.extras != null) {
            position = intent.getIntExtra("position", 0)
        }
        mTopBar.setTitle("历史")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }

        // fragments and titles must keep the same order and length, because the adapter pairs them
        // by index.
        fragments.add(TestHisFragment.getInstance(1))
        fragments.add(TestHisFragment.getInstance(2))
        titles.add("未测试")
        titles.add("已测试")


        viewpager.adapter = HomePageAdapter(supportFragmentManager).apply { setData(fragments, titles) }
        // The offscreen limit equals the page count, so both fragments stay alive while switching
        // tabs.
        viewpager.setOffscreenPageLimit(titles.size)
        sliding_tabs.setViewPager(viewpager)
        viewpager.currentItem = position
    }

    override fun initData() {}
    private var popupWindow: PopupWindow? = null
    private var orderType = 0
    private var isDown = true
    override fun onClick(v: View?) {}
}
