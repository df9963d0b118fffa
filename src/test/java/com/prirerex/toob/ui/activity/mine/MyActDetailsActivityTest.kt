/*
 * Starts MyActDetailsActivity on its own with an id extra. It checks that the banner and the web
 * page are visible, that the confirm button does not finish the screen, and that the screen goes
 * through pause, stop and destroy.
 */
package com.prirerex.toob.ui.activity.mine

import android.content.Intent
import android.view.View
import android.webkit.WebView
import com.prirerex.toob.R
import com.prirerex.toob.TestBackend
import com.youth.banner.Banner
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MyActDetailsActivityTest {

    @Before
    fun setUp() = TestBackend.reset()

    @Test
    fun startsOnItsOwnWithAnActivityIdAndShowsItsBannerAndPage() {
        // nothing in the app starts it; its initData is empty, so it requests nothing
        val controller = Robolectric.buildActivity(MyActDetailsActivity::class.java, Intent().putExtra("id", 301)).setup()
        val activity = controller.get()
        assertTrue(activity.findViewById<Banner>(R.id.banner).isShown)
        assertTrue(activity.findViewById<WebView>(R.id.webView).isShown)
        activity.findViewById<View>(R.id.confirm).performClick()
        assertFalse(activity.isFinishing)
        // Running the full teardown checks that the lifecycle callbacks do not throw when no data
        // was loaded.
        controller.pause().stop().destroy()
    }
}
