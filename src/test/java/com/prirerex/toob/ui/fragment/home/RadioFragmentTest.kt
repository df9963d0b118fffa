/*
 * Hosts RadioFragment.getInstance(0) alone in a bare AppCompatActivity, without TestBackend or
 * login. It checks the two tabs 目录 and 简介, that the pager starts on the second page, and what each
 * child fragment's WebView loaded. The test ends by clicking the start/pause button with no
 * assertion after it, so the test only requires that this click does not throw.
 */
package com.prirerex.toob.ui.fragment.home

import android.os.Looper
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.prirerex.toob.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RadioFragmentTest {

    @Test
    fun theAudioPageShowsItsTwoTabsWhenShownOnItsOwn() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The theme is set before the fragment is added, so its views inflate with AppTheme.
        host.setTheme(R.style.AppTheme)
        val f = RadioFragment.getInstance(0)
        // commitNow adds the fragment at once, and idling the main looper runs the work it posted,
        // such as loading child pages.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
        shadowOf(Looper.getMainLooper()).idle()

        val tabs = f.requireView().findViewById<SlidingTabLayout>(R.id.sliding_tabs)
        assertEquals(listOf("目录", "简介"), (0 until tabs.tabCount).map { tabs.getTitleView(it).text.toString() })
        assertEquals(1, f.requireView().findViewById<ViewPager>(R.id.viewpager).currentItem)
        val pages = f.childFragmentManager.fragments.map { shadowOf(it.requireView().findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data }
        // Compares only the text between the body tags of each page, in child-fragment order:
        // "null" for the first and introduce for the second.
        assertEquals(listOf("null", "introduce"), pages.map { it.substringAfter("<body>").substringBefore("</body>") })
        f.requireView().findViewById<android.view.View>(R.id.bt_start_pause).performClick()
    }
}
