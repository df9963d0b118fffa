/*
 * Robolectric tests for the wallet screen and the withdrawal screen, run against the in-process
 * TestBackend store. Each test resets the backend, logs in a user and gives that store user money
 * and a card directly. openWallet builds MyWalletActivity and waits for the balance to load.
 * openWithdraw taps the wallet's right button, builds WithoutActivity from the intent that tap
 * started, and waits until the card row matches the store. Assertions read both the screens
 * (texts, toasts, finishing) and the store (money, money_logs, messages), so each refusal is also
 * checked as leaving the store untouched.
 */
package com.prirerex.toob.ui.activity.mine

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import backend.Store
import com.chad.library.adapter.base.BaseQuickAdapter
import com.prirerex.toob.R
import com.prirerex.toob.TestBackend
import com.prirerex.toob.bean.ScoreLogBean
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Wallet and withdrawal with each refusal of destoonFinanceCash. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class MyWalletActivityTest {

    private val store get() = TestBackend.store
    /**
     * Set only by openWallet. Tests that pause and resume the wallet need openWallet or
     * openWithdraw to have run first.
     */
    private lateinit var wallet: ActivityController<MyWalletActivity>

    @Before
    fun setUp() = TestBackend.reset()

    /** A logged-in user given money and a bank card by test code: seeded users have none. */
    private fun richUser() = TestBackend.login().apply {
        // Money is kept as a two-decimal string, and the assertions below compare against strings
        // in that same form.
        money = "100.00"
        bankcard_name = "林晓"; bankcard_id_number = "110101199001011234"
        bankcard_number = "6222020000001111"; bankcard_mobile = "13800000001"
    }

    private fun openWallet(): MyWalletActivity {
        wallet = Robolectric.buildActivity(MyWalletActivity::class.java).setup()
        // The balance arrives asynchronously. Waiting for jifen to be non-empty ensures the screen
        // has loaded before any tap or read.
        TestBackend.waitFor { wallet.get().findViewById<TextView>(R.id.jifen).text.isNotEmpty() }
        return wallet.get()
    }

    /** The wallet's 提现, followed as the app does, once the screen shows the bound card (if any). */
    private fun openWithdraw(): ActivityController<WithoutActivity> {
        openWallet().findViewById<View>(R.id.right).performClick()
        // nextStartedActivity hands over the intent the tap started, including its price extra, so
        // WithoutActivity sees what the app would pass.
        val controller = Robolectric.buildActivity(WithoutActivity::class.java, shadowOf(wallet.get()).nextStartedActivity).setup()
        // This reads the bound card of the logged-in user's mobile from the store. When the card
        // is unbound it is empty, and the wait below then expects an empty row.
        val bound = store.userByMobile("13800000001")!!.bankcard_number
        // Waiting until the card row matches the store means the card load has finished before the
        // test taps the card row or btn.
        TestBackend.waitFor { controller.get().text(R.id.bank_card) == bound }
        return controller
    }

    private fun android.app.Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun showsTheBalanceAndThePagedLogAndOpensTheWithdrawal() {
        val user = richUser()
        user.money = "128.50"
        // Seeds twelve logs. Log 5 belongs to user 2, and type alternates: odd i gives 1 and even
        // i gives 2. Log 12 is type 2 and shows as "-12.00". Log 11 is type 1 and shows as
        // "+11.00" in red.
        for (i in 1..12) store.money_logs.add(Store.Log().apply {
            id = i; user_id = if (i == 5) 2 else user.id; type = 2 - i % 2
            money = "$i.00"; memo = "记录$i"; createtime = "2025-12-${10 + i} 09:00"
        })
        val activity = openWallet()
        val recycler = activity.findViewById<RecyclerView>(R.id.recycler)
        @Suppress("UNCHECKED_CAST")
        fun rows() = (recycler.adapter as BaseQuickAdapter<ScoreLogBean.DataBean, *>).data.map { it.memo }
        TestBackend.waitFor { activity.text(R.id.jifen) == "128.50" }
        // newest first, only this user's rows
        assertEquals((12 downTo 2).filter { it != 5 }.map { "记录$it" }, rows())
        val row = { i: Int, id: Int -> recycler.getChildAt(i).findViewById<TextView>(id) }
        assertEquals(listOf("-12.00", "+11.00"), listOf(row(0, R.id.pointTv).text, row(1, R.id.pointTv).text).map { it.toString() })
        assertEquals(ContextCompat.getColor(activity, R.color.air_color_red), row(1, R.id.pointTv).currentTextColor)
        assertEquals("2025-12-22 09:00", row(0, R.id.time).text.toString())

        // autoLoadMore starts the next-page request. The two seconds of main-looper time let the
        // layout's load and the request's delivery run.
        assertTrue(activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        TestBackend.waitFor { rows().takeLast(2) == listOf("记录2", "记录1") }

        activity.findViewById<View>(R.id.right).performClick()
        val without = shadowOf(activity).nextStartedActivity
        assertEquals(WithoutActivity::class.java.name, without.component!!.className)
        // The wallet passes its displayed balance on as the price extra.
        assertEquals("128.50", without.getStringExtra("price"))
    }

    @Test
    fun withdrawsPartOfTheBalanceToTheBoundCard() {
        val user = richUser()
        val activity = openWithdraw().get()
        assertEquals("可用余额100.00元", activity.text(R.id.price))
        // choose_all copies the whole available balance into the amount field.
        activity.findViewById<View>(R.id.choose_all).performClick()
        assertEquals("100.00", activity.text(R.id.money))
        // 30.5 is stored as "30.50" and leaves 100.00 - 30.50 = 69.50.
        activity.findViewById<EditText>(R.id.money).setText("30.5")
        activity.findViewById<View>(R.id.btn).performClick()
        TestBackend.waitFor { activity.isFinishing }
        assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast())
        assertEquals("69.50", user.money)
        val log = store.money_logs.last()
        // The withdrawal is logged with type 2, the same type the wallet list shows with a minus
        // sign.
        assertEquals(listOf(user.id, 2, "30.50", "提现"), listOf(log.user_id, log.type, log.money, log.memo))
        // A withdrawal also adds a message of type 1 for the same user.
        assertEquals(listOf(user.id, 1), store.messages.last().let { listOf(it.user_id, it.type) })
        // back in the wallet: the new balance and the row
        wallet.pause().resume()
        TestBackend.waitFor { wallet.get().text(R.id.jifen) == "69.50" }
    }

    @Test
    fun theCardRowAndEachRefusal() {
        val user = richUser()
        // no balance passed: choose_all refuses on the screen
        val bare = Robolectric.buildActivity(WithoutActivity::class.java, Intent()).setup().get()
        bare.findViewById<View>(R.id.choose_all).performClick()
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast())

        // no card: the card row opens the profile; bound meanwhile, it shows on return
        user.bankcard_number = ""
        val controller = openWithdraw()
        val activity = controller.get()
        activity.findViewById<View>(R.id.bank_card).performClick()
        assertEquals(UserInfoActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        user.bankcard_number = "6222020000001111"
        // The card is bound in the store while the screen is open. Resuming reloads it.
        controller.pause().resume()
        TestBackend.waitFor { activity.text(R.id.bank_card) == "6222020000001111" }
        activity.findViewById<View>(R.id.bank_card).performClick()
        // Once a card is shown, tapping the row starts nothing.
        assertNull(shadowOf(activity).nextStartedActivity)

        val logs = store.money_logs.size
        val messages = store.messages.size
        // Resetting toasts first stops the wait from matching the previous refusal. The amount
        // serves as the assertion message, so a failure names the input.
        fun refused(amount: String, msg: String) {
            ShadowToast.reset()
            activity.findViewById<EditText>(R.id.money).setText(amount)
            activity.findViewById<View>(R.id.btn).performClick()
            TestBackend.waitFor { ShadowToast.getTextOfLatestToast() != null }
            assertEquals(amount, msg, ShadowToast.getTextOfLatestToast())
        }
        // Text, zero and negative amounts all get the same refusal.
        refused("abc", "金额有误")
        refused("0", "金额有误")
        refused("-5", "金额有误")
        // One cent above the 100.00 balance is refused as insufficient.
        refused("100.01", "余额不足")
        // the card was unbound on the server after the screen loaded
        user.bankcard_number = ""
        // The screen still shows the card, so this refusal can only come from the backend's check
        // at submit time.
        refused("10", "请先绑定银行卡")
        // None of the refusals changed anything: the screen is still open, the money is intact,
        // and no log or message was added.
        assertFalse(activity.isFinishing)
        assertEquals("100.00", user.money)
        assertEquals(logs, store.money_logs.size)
        assertEquals(messages, store.messages.size)
    }
}
