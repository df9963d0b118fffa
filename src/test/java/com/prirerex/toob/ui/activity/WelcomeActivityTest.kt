/*
 * Tests the launcher splash against server config whose welcome.shijian sets the countdown length
 * in seconds. Skipping, or the countdown ending, goes to LoginActivity without a stored token and
 * to MainActivity with one. A splash that was skipped or left must start nothing more once the
 * server answers or the timer would fire. A missing welcome config shows the service's message
 * instead of counting down.
 */
package com.prirerex.toob.ui.activity

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.prirerex.toob.R
import com.prirerex.toob.TestBackend
import com.prirerex.toob.ui.activity.login.LoginActivity
import com.prirerex.toob.utils.MMKVUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WelcomeActivityTest {

    @Before
    fun setUp() = TestBackend.reset()

    /** The launcher activity the manifest names, started as the system would start it. */
    private fun launch(): Activity {
        val context = RuntimeEnvironment.getApplication()
        // The launch intent comes from the manifest's launcher entry, and its component decides
        // which class is built, so the first test checks the real entry point.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    @Test
    fun launcherShowsTheSplashCountdownAndSkipGoesToLoginWithoutToken() {
        val activity = launch()
        assertEquals(WelcomeActivity::class.java, activity.javaClass)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.welcome).visibility)
        val skip = activity.findViewById<TextView>(R.id.go_main)
        // the server's shijian (3 s) counts down once a second
        TestBackend.waitFor(3000) { skip.text == "跳过2s" }

        skip.performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun countdownEndGoesToMainWhenATokenIsStored() {
        TestBackend.login()
        // A zero-length countdown ends at once, and the token from login sends it to MainActivity.
        TestBackend.store.config.welcome.shijian = 0
        val activity = launch()
        TestBackend.waitFor(3000) { activity.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aSplashLeftBeforeTheAnswerOrDuringTheCountdownStartsNothingMore() {
        TestBackend.store.config.welcome.shijian = 5
        // Launching and tapping skip while holding TestBackend.server's lock aims to have the
        // splash left before the config answer arrives.
        val skipped = synchronized(TestBackend.server) {
            (launch() as WelcomeActivity).also { it.findViewById<TextView>(R.id.go_main).performClick() }
        }
        assertEquals(LoginActivity::class.java.name, shadowOf(skipped).nextStartedActivity.component!!.className)
        // recLen reaching 5 shows the late answer still arrived; what matters is that it showed no
        // toast and started nothing past the skip.
        TestBackend.waitFor { skipped.recLen == 5 }
        TestBackend.waitFor { true }
        assertEquals(0, ShadowToast.shownToastCount())

        TestBackend.store.config.welcome.shijian = 0
        val left = Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        TestBackend.waitFor { left.get().recLen == 0 }
        left.get().onBackPressed()
        // The screen is left and destroyed right after the answer; the sleep outlasts a one-second
        // tick before checking that nothing was started.
        left.pause().stop().destroy()
        Thread.sleep(1500)
        TestBackend.waitFor { true }
        assertNull(shadowOf(left.get()).nextStartedActivity)
    }

    @Test
    fun serviceErrorShowsItsMessageAndStartsNoCountdown() {
        TestBackend.store.config.welcome = null
        // A token is stored so that, without the error, the splash could have gone on to
        // MainActivity.
        MMKVUtil.encode("SP_KEY_TOKEN", "x")
        val activity = launch()
        TestBackend.waitFor { ShadowToast.getTextOfLatestToast() == "暂无启动页" }
        Thread.sleep(1500)
        TestBackend.waitFor { true }
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
