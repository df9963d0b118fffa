/*
 * Robolectric tests for TestDetailsActivity: a free test's detail leading to the exam, and a
 * priced test bought through PayTypeDialog. open builds the detail with the test's id and name and
 * waits until the title has loaded. The pay helper taps the price button, picks a pay type in the
 * dialog and confirms. Outcomes are read from toasts, from the intent the detail starts, and from
 * the store's orders and user.
 */
package com.prirerex.toob.ui.activity.test

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prirerex.toob.R
import com.prirerex.toob.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Test detail and purchase. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class TestDetailsActivityTest {

    private val store get() = TestBackend.store
    /**
     * Looked up in the store on each access, so later changes to that user are always seen.
     */
    private val user get() = store.userByMobile("13800000001")

    @Before
    fun setUp() {
        TestBackend.reset()
        TestBackend.login()
    }

    private fun test(id: Int) = store.appraisals.first { it.id == id }

    private fun open(id: Int): ActivityController<TestDetailsActivity> =
        Robolectric.buildActivity(TestDetailsActivity::class.java, Intent().putExtra("id", id).putExtra("title", test(id).name))
            .setup().also { c -> TestBackend.waitFor { c.get().text(R.id.titleTv) == test(id).name } }

    private fun TestDetailsActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Taps 单次付费 and confirms the pay type picked in PayTypeDialog. */
    private fun TestDetailsActivity.pay(radio: Int) {
        findViewById<View>(R.id.btn).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(radio).performClick()
        dialog.findViewById<View>(R.id.btn).performClick()
        // Confirming closes the pay dialog whatever the outcome.
        assertFalse(dialog.isShowing)
    }

    @Test
    fun aFreeTestShowsItsDetailAndStartsTheExam() {
        val d = open(801).get()
        assertEquals(test(801).name, d.mTopBar.titleView!!.text.toString())
        assertEquals("开始测试", d.text(R.id.btn))
        // The detail's web view is loaded with the test's content as data.
        assertTrue(shadowOf(d.findViewById<WebView>(R.id.webview)).lastLoadDataWithBaseURL.data.contains(test(801).appraisal_content))
        d.findViewById<View>(R.id.btn).performClick()
        val exam = shadowOf(d).nextStartedActivity
        assertEquals(ExamActivity::class.java.name, exam.component!!.className)
        assertEquals(801, exam.getIntExtra("id", 0))
    }

    @Test
    fun aPricedTestIsBoughtOnlyWithWalletMoney() {
        val c = open(802)
        val d = c.get()
        // A priced test shows its price on the button, not the start label.
        assertEquals("单次付费19.90", d.text(R.id.btn))
        // no wallet money: refused
        d.pay(R.id.rb_0)
        TestBackend.waitFor { ShadowToast.getTextOfLatestToast() == "余额不足" }
        // WeChat and Alipay: orders no SDK pays here
        d.pay(R.id.rb_1)
        TestBackend.waitFor { store.orders.size == 1 }
        d.pay(R.id.rb_2)
        TestBackend.waitFor { store.orders.size == 2 }
        // the Alipay answer is toasted by ToastUtils, in a view of its own
        TestBackend.waitFor { ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text == "支付宝支付不可用" }
        // No exam is started and nothing is bought until a payment succeeds.
        assertNull(shadowOf(d).nextStartedActivity)
        assertTrue(user.bought_appraisals.isEmpty())
        assertEquals(listOf(false, false), store.orders.map { it.paid })

        // 20.00 covers the 19.90 price and leaves 0.10.
        user.money = "20.00"
        d.pay(R.id.rb_0)
        TestBackend.waitFor { ShadowToast.getTextOfLatestToast() == "支付成功" }
        val exam = shadowOf(d).nextStartedActivity
        assertEquals(ExamActivity::class.java.name, exam.component!!.className)
        assertEquals(802, exam.getIntExtra("id", 0))
        assertEquals(listOf(802), user.bought_appraisals)
        assertEquals("0.10", user.money)
        // The wallet purchase is recorded as an order of type 1 and pay_type 3, marked paid.
        assertEquals(listOf(1, 3, true), store.orders.last().let { listOf(it.type, it.pay_type, it.paid) })
        // the exam now gets its questions
        val e = Robolectric.buildActivity(ExamActivity::class.java, exam).setup().get()
        // Once bought, the exam receives every topic of the test.
        TestBackend.waitFor { e.findViewById<RecyclerView>(R.id.recycler).adapter!!.itemCount == test(802).topics.size }
        // back on the detail: reloaded as bought
        c.pause().resume()
        TestBackend.waitFor { d.text(R.id.btn) == "开始测试" }
    }
}
