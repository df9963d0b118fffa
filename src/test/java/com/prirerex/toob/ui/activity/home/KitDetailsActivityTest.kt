/*
 * Tests for KitDetailsActivity: the question, the teacher's answer block, the view count the
 * server records on open, keeping the full answer hidden until it is paid for, and paying through
 * PayTypeDialog. open() builds the screen and waits until des shows the question's title. pay()
 * taps the buy button, picks a radio in the latest dialog and confirms it. Wallet balance, bought
 * questions and orders are checked directly on the store objects.
 */
package com.prirerex.toob.ui.activity.home

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prirerex.toob.R
import com.prirerex.toob.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** 锦囊 detail with its paid answer. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class KitDetailsActivityTest {

    private val store get() = TestBackend.store
    /**
     * A getter, so it always finds the user in the store created by the latest reset.
     */
    private val user get() = store.userByMobile("13800000001")

    @Before
    fun setUp() {
        TestBackend.reset()
        TestBackend.login()
    }

    private fun q(id: Int) = store.questions.first { it.id == id }

    /**
     * Opening the screen is enough for the server to count a view and add the question to the
     * user's recently viewed list.
     */
    private fun open(id: Int) = Robolectric.buildActivity(KitDetailsActivity::class.java, Intent().putExtra("id", id))
        .setup().get().also { d -> TestBackend.waitFor { d.text(R.id.des) == q(id).title } }

    private fun KitDetailsActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun KitDetailsActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /** Taps 单次付费 and confirms the pay type picked in PayTypeDialog. */
    private fun KitDetailsActivity.pay(radio: Int) {
        findViewById<View>(R.id.btn).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(radio).performClick()
        dialog.findViewById<View>(R.id.btn).performClick()
        // The dialog closes on confirm whether or not the payment succeeds.
        assertFalse(dialog.isShowing)
    }

    /** Every text on the screen. */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun showsTheQuestionTheAnswerBlockAndCountsTheView() {
        val d = open(610)
        val q = q(610)
        // teaLabel holds two lines joined by a newline.
        assertEquals(listOf("赵磊", q.des, "冯子衿", q.updatetime, "道家文化学者\n太乙学堂特聘导师", "等136人查看"),
            listOf(d.text(R.id.name), d.text(R.id.des_2), d.text(R.id.teaName), d.text(R.id.teaTime),
                d.text(R.id.teaLabel), d.text(R.id.perNum)))
        assertTrue(d.shown(R.id.bottomLay))
        // One tag chip is added for this question.
        assertEquals(1, d.findViewById<LinearLayout>(R.id.warpLinearLayout).childCount)
        assertEquals("单次付费￥9.90", d.text(R.id.btn))
        // the server counted the view, the viewer's avatar and the recently viewed entry
        assertEquals(136, q.view)
        // viewers holds the opener's id once.
        assertEquals(listOf(user.id), q.viewers)
        assertEquals(listOf(610), user.recent_questions)

        // an anonymous, unanswered question: no name, no answer block, no pay button
        val open = open(608)
        assertEquals("匿名用户", open.text(R.id.name))
        assertFalse(open.shown(R.id.bottomLay) || open.shown(R.id.btn))
    }

    @Test
    fun theUnpaidDetailAndListHoldNoFullAnswer() {
        val full = q(602).know_how
        val d = open(602)
        val cut = d.findViewById<TextView>(R.id.tea_des_2)
        // The unpaid preview is shorter than the answer and, without its trailing ellipsis, is a
        // prefix of it.
        assertTrue(cut.text.length < full.length && full.startsWith(cut.text.removeSuffix("…")))
        assertEquals(3, cut.maxLines)
        // ushr 24 takes the alpha byte of the colour, so the preview is drawn at alpha 40 of 255.
        assertEquals(40, cut.currentTextColor ushr 24)
        // No text view anywhere on the screen contains the full answer.
        assertFalse(texts(d.window.decorView).any { it.contains(full) })

        val kit = Robolectric.buildActivity(KitActivity::class.java).setup().get()
        val list = kit.findViewById<RecyclerView>(R.id.recycler)
        TestBackend.waitFor { list.adapter!!.itemCount == 10 }
        // No row on the list contains the full answer of a question asked by another user. The
        // user's own questions are left out of the check, because the asker does see the whole
        // answer.
        assertFalse(texts(list).any { t -> store.questions.any { it.user_id != user.id && it.know_how.isNotEmpty() && t.contains(it.know_how) } })
    }

    @Test
    fun paysFromTheWalletAndThenReadsTheWholeAnswer() {
        val d = open(610)
        // no wallet money: refused, nothing bought
        d.pay(R.id.rb_0)
        TestBackend.waitFor { ShadowToast.getTextOfLatestToast() == "余额不足" }
        // WeChat and Alipay: orders no SDK pays here
        d.pay(R.id.rb_1)
        // The rb_1 choice leaves one unpaid order in the store.
        TestBackend.waitFor { store.orders.size == 1 }
        d.pay(R.id.rb_2)
        // the SDK's memo, in ToastUtils' own toast view
        TestBackend.waitFor { ShadowToast.getLatestToast()?.view?.let { texts(it) } == listOf("支付宝支付不可用") }
        // After both attempts, the buy button still shows and nothing has been bought.
        assertTrue(d.shown(R.id.btn))
        assertTrue(user.bought_questions.isEmpty())

        // A balance of 20.00 minus 9.90 leaves 10.10.
        user.money = "20.00"
        d.pay(R.id.rb_0)
        TestBackend.waitFor { d.text(R.id.tea_des_2) == q(610).know_how }
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast())
        assertFalse(d.shown(R.id.btn))
        // Raising maxLines from 3 to 1000 lifts the preview's limit.
        assertEquals(1000, d.findViewById<TextView>(R.id.tea_des_2).maxLines)
        assertEquals(listOf(610), user.bought_questions)
        assertEquals("10.10", user.money)
        // The failed wallet attempt stored no order. rb_1 and rb_2 each stored an unpaid one, and
        // the wallet payment added one marked paid, giving false, false, true.
        assertEquals(listOf(false, false, true), store.orders.map { it.paid })
    }
}
