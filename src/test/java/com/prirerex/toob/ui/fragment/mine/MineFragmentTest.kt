/*
 * Checks the mine tab of MainActivity against TestBackend. openMine() logs in, sets SP_KEY_STATUS,
 * builds the activity, switches to tab 2 and waits until the profile shows the user's mobile. The
 * tests then change the user in the store and expect the tab to reload when it is shown again or
 * when the activity resumes. They also check each entry's started intent and the customer-service
 * dialog.
 */
package com.prirerex.toob.ui.fragment.mine

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.flyco.tablayout.CommonTabLayout
import com.prirerex.toob.R
import com.prirerex.toob.TestBackend
import com.prirerex.toob.ui.activity.MainActivity
import com.prirerex.toob.utils.MMKVUtil
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** The mine tab and its customer-service dialog. */
@RunWith(RobolectricTestRunner::class)
class MineFragmentTest {

    /**
     * Kept so tests can pause and resume the activity and read the intents it started.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var mine: MineFragment

    @Before
    fun setUp() = TestBackend.reset()

    /**
     * Clicks tab i inside the layout's first child, then runs pending transactions so the fragment
     * switch is done before any lookup.
     */
    private fun tab(i: Int) {
        val tabs = controller.get().findViewById<CommonTabLayout>(R.id.tab_layout)
        (tabs.getChildAt(0) as ViewGroup).getChildAt(i).performClick()
        controller.get().supportFragmentManager.executePendingTransactions()
    }

    /** Logs in, opens the main screen on the mine tab and waits for the profile. */
    private fun openMine() = TestBackend.login().also { user ->
        MMKVUtil.encode("SP_KEY_STATUS", true)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        tab(2)
        // The tag mine finds the fragment that tab(2) showed.
        mine = controller.get().supportFragmentManager.findFragmentByTag("mine") as MineFragment
        // The user's mobile in user_name marks that the profile has loaded.
        TestBackend.waitFor { text(R.id.user_name) == user.mobile }
    }

    private fun view(id: Int) = mine.requireView().findViewById<View>(id)

    private fun text(id: Int) = (view(id) as TextView).text.toString()

    @Test
    fun showsTheMobileAndMembershipAndReloadsWhenShownAgain() {
        val user = openMine()
        assertEquals("普通用户", text(R.id.user_time))
        // A non-member has no end drawable on the name and SP_IS_VIP stored as 0.
        assertNull((view(R.id.user_name) as TextView).compoundDrawables[2])
        assertEquals(0, MMKVUtil.decodeInt("SP_IS_VIP"))
        // the avatar loaded from the server (not the placeholder Glide shows meanwhile or on error)
        val img = view(R.id.user_img) as ImageView
        // Waits until the drawable no longer comes from ic_default_head.
        TestBackend.waitFor { img.drawable != null && shadowOf(img.drawable).createdFromResId != R.mipmap.ic_default_head }

        // membership granted on the server (test code only): shown when the tab shows again
        user.is_vip = 1
        // Leaving the tab and coming back is what must trigger the reload.
        tab(0)
        tab(2)
        TestBackend.waitFor { text(R.id.user_time) == "终身会员" }
        // A member gets the crown as the end drawable, and SP_IS_VIP becomes 1.
        assertEquals(R.mipmap.ic_mine_huangguan, shadowOf((view(R.id.user_name) as TextView).compoundDrawables[2]).createdFromResId)
        assertEquals(1, MMKVUtil.decodeInt("SP_IS_VIP"))
    }

    @Test
    fun everyEntryOpensItsScreenAndTheTabReloadsOnReturn() {
        val user = openMine()
        val entries = mapOf(
            R.id.user_lay to "UserInfoActivity", R.id.user_code to "InvCodeActivity", R.id.wallet_lay to "MyWalletActivity",
            R.id.point_lay to "MyPointActivity", R.id.project_lay to "MyProjectActivity", R.id.member_lay to "TopUpActivity",
            R.id.team_lay to "MyTeamActivity", R.id.school_lay to "MyContributionActivity", R.id.act_lay to "ActMyActivity",
            R.id.record_lay to "MyRecordActivity", R.id.feed_back_lay to "FeedbackActivity",
            R.id.url_1 to "H5UrlActivity", R.id.url_2 to "H5UrlActivity")
        // mapOf keeps insertion order, so each click pops exactly its own intent, and the intents
        // are compared by simple class name in the same order.
        val started = entries.keys.map { view(it).performClick(); shadowOf(controller.get()).nextStartedActivity }
        assertEquals(entries.values.toList(), started.map { it.component!!.className.substringAfterLast('.') })
        // The host is the toob.api.url property without its /api/ suffix. The avatar and
        // code-image paths must arrive prefixed with it, and started[1] is the user_code entry.
        val host = System.getProperty("toob.api.url")!!.removeSuffix("/api/")
        assertEquals(listOf(host + user.avatar, user.invitation_code, host + user.invitation_code_ewm),
            listOf("avatar", "invitation_code", "invitation_code_ewm").map { started[1].getStringExtra(it) })
        assertEquals(listOf("用户协议", "隐私协议"), started.takeLast(2).map { it.getStringExtra("title") })

        // back from an entry (say the number was changed there): the tab reloads
        user.mobile = "13900000009"
        // Pause then resume stands for returning from an entry and must reload the new mobile.
        controller.pause().resume()
        TestBackend.waitFor { text(R.id.user_name) == "13900000009" }
    }

    @Test
    fun customerServiceDialsTheServiceNumber() {
        openMine()
        view(R.id.service_lay).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The dialog must show the number from the store's config.
        val tel = TestBackend.store.config.service_tel
        assertEquals(tel, dialog.findViewById<TextView>(R.id.content).text.toString())
        // btn1 starts ACTION_DIAL with a tel: URI of that number, and btn2 must dismiss the
        // dialog.
        dialog.findViewById<View>(R.id.btn1).performClick()
        val dial = shadowOf(controller.get()).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals(Uri.parse("tel:$tel"), dial.data)
        dialog.findViewById<View>(R.id.btn2).performClick()
        assertFalse(dialog.isShowing)
    }
}
