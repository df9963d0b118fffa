/*
 * Drives MainActivity under Robolectric against TestBackend, whose state each test resets first
 * and then logs in. The privacy dialog shows only while the MMKV flag SP_KEY_STATUS is not true,
 * so tests that don't exercise the dialog store true before start. Tab tests click the tab views
 * inside CommonTabLayout, then flush fragment transactions before looking fragments up by tag.
 * Logout and an expired token must both end on LoginActivity with the stored token and user id
 * cleared.
 */
package com.prirerex.toob.ui.activity

import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.flyco.tablayout.CommonTabLayout
import com.prirerex.toob.R
import com.prirerex.toob.TestBackend
import com.prirerex.toob.ui.activity.login.LoginActivity
import com.prirerex.toob.ui.fragment.home.HomeFragment
import com.prirerex.toob.ui.fragment.mine.MineFragment
import com.prirerex.toob.ui.fragment.test.TestFragment
import com.prirerex.toob.utils.MMKVUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun setUp() = TestBackend.reset()

    /**
     * setup() runs create through resume, so views, the dialog and the first fragment exist when
     * this returns.
     */
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun privacyConsentIsStoredOnAgreeAndTheAppExitsOnDisagree() {
        TestBackend.login()
        val first = start()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // url_2 opens the agreement page, checked by its title extra, without closing the dialog,
        // which is still used below.
        dialog.findViewById<View>(R.id.url_2).performClick()
        assertEquals("隐私协议", shadowOf(first).nextStartedActivity.getStringExtra("title"))
        dialog.findViewById<View>(R.id.btn2).performClick()
        // The flag is awaited rather than read at once, so the write may land after the click
        // returns.
        TestBackend.waitFor { MMKVUtil.decodeBoolean("SP_KEY_STATUS") == true }
        assertFalse(dialog.isShowing)

        // Clearing the shadow's dialog record means a null below shows the second launch opened no
        // dialog at all.
        ShadowDialog.reset()
        start()
        assertNull(ShadowDialog.getLatestDialog())

        MMKVUtil.encode("SP_KEY_STATUS", false)
        val third = start()
        // btn1 is the disagree button; the activity finishing is the only effect checked.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn1).performClick()
        TestBackend.waitFor { third.isFinishing }
    }

    @Test
    fun tabsSwitchFragmentsCreatedOnceAndDoubleBackExits() {
        TestBackend.login()
        MMKVUtil.encode("SP_KEY_STATUS", true)
        val activity = start()
        val tabs = activity.findViewById<CommonTabLayout>(R.id.tab_layout)
        val home = activity.supportFragmentManager.findFragmentByTag("home") as HomeFragment
        // CommonTabLayout's tab views carry the select listener
        fun tab(i: Int) = (tabs.getChildAt(0) as android.view.ViewGroup).getChildAt(i).performClick()
        // Tab 1 adds the fragment tagged test and tab 2 the one tagged mine;
        // executePendingTransactions commits them so findFragmentByTag can see them.
        tab(1)
        tab(2)
        activity.supportFragmentManager.executePendingTransactions()
        assertTrue(activity.supportFragmentManager.findFragmentByTag("test") is TestFragment)
        val mine = activity.supportFragmentManager.findFragmentByTag("mine") as MineFragment
        assertTrue(home.isHidden)
        assertFalse(mine.isHidden)
        tab(0)
        activity.supportFragmentManager.executePendingTransactions()
        // The same home instance comes back, so tabs show and hide fragments rather than replacing
        // them.
        assertSame(home, activity.supportFragmentManager.findFragmentByTag("home"))
        assertFalse(home.isHidden)
        assertTrue(mine.isHidden)

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        // The second press comes straight after the first, so this one finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun logoutClearsTheSessionAndOpensLogin() {
        TestBackend.login()
        MMKVUtil.encode("SP_KEY_STATUS", true)
        val activity = start()
        val tabs = activity.findViewById<CommonTabLayout>(R.id.tab_layout)
        (tabs.getChildAt(0) as android.view.ViewGroup).getChildAt(2).performClick()
        activity.supportFragmentManager.executePendingTransactions()
        val mine = activity.supportFragmentManager.findFragmentByTag("mine") as MineFragment
        mine.requireView().findViewById<TextView>(R.id.log_out).performClick()

        assertTrue(activity.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // After logout the token reads back as an empty string and the user id as 0.
        assertEquals("", MMKVUtil.decodeString("SP_KEY_TOKEN"))
        assertEquals(0, MMKVUtil.decodeInt("SP_KEY_USER_ID"))
    }

    @Test
    fun anExpiredSessionSendsTheUserBackToLogin() {
        TestBackend.login()
        MMKVUtil.encode("SP_KEY_STATUS", true)
        MMKVUtil.encode("SP_KEY_TOKEN", "expired")
        // No action is taken after start: the activity must finish by itself once the home tab's
        // request fails.
        val activity = start()
        // the home tab's first request answers 40001
        TestBackend.waitFor { activity.isFinishing }
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals("", MMKVUtil.decodeString("SP_KEY_TOKEN"))
        assertEquals(0, MMKVUtil.decodeInt("SP_KEY_USER_ID"))
    }
}
