/*
 * Robolectric tests for ExamActivity and ExamCommitActivity. They open a test through
 * TestDetailsActivity, answer question pages, check the n/total counter, back and jump rules, the
 * score and the report, and the return to the main screen's test tab. open follows the detail's
 * start button and waits for questions. page finds the page on screen in the horizontal list. tap
 * picks options by key on that page and presses next or last, first moving the clock past the
 * double-tap guard. The store's test_runs hold the answers, keyed by topic id, so each step is
 * checked on screen and in the store.
 */
package com.prirerex.toob.ui.activity.test

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.flyco.tablayout.CommonTabLayout
import com.prirerex.toob.R
import com.prirerex.toob.TestBackend
import com.prirerex.toob.ui.activity.H5UrlActivity
import com.prirerex.toob.ui.activity.MainActivity
import com.prirerex.toob.ui.fragment.test.TestFragment
import com.prirerex.toob.utils.MMKVUtil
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Taking a test, its score and report, and their rules. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class ExamActivityTest {

    private val store get() = TestBackend.store
    private lateinit var exam: ExamActivity

    @Before
    fun setUp() {
        TestBackend.reset()
        TestBackend.login()
    }

    /** Opens a free test the way its detail's "开始测试" does, and waits for the questions. */
    private fun open(id: Int) {
        // The detail's start button leads to the exam only once a free test has loaded.
        val details = Robolectric.buildActivity(TestDetailsActivity::class.java,
            Intent().putExtra("id", id).putExtra("title", "测评")).setup().get()
        // The button reads as the start label only for a test that needs no payment.
        TestBackend.waitFor { details.findViewById<TextView>(R.id.btn).text == "开始测试" }
        details.findViewById<View>(R.id.btn).performClick()
        // The exam is built from the intent the detail started, so it receives the same id extra.
        exam = Robolectric.buildActivity(ExamActivity::class.java, shadowOf(details).nextStartedActivity).setup().get()
        // Questions load asynchronously. An empty adapter would make page() fail.
        TestBackend.waitFor { exam.findViewById<RecyclerView>(R.id.recycler).adapter!!.itemCount > 0 }
    }

    /**
     * The counter lives in the title bar's right button as "current/total". It is empty when no
     * questions load.
     */
    private fun counter() = exam.rightButton!!.text.toString()

    /** The question page on screen (the first visible page of the horizontal list). */
    private fun page(): View {
        val recycler = exam.findViewById<RecyclerView>(R.id.recycler)
        // After a scroll to another page, positions are valid only once layout is done.
        TestBackend.waitFor { !recycler.isLayoutRequested }
        val lm = recycler.layoutManager as LinearLayoutManager
        // Each page fills the screen, so the first visible item is the current question.
        return lm.findViewByPosition(lm.findFirstVisibleItemPosition())!!
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /** Picks the options of these keys on the page on screen, then taps [button] (past the double-tap guard). */
    private fun tap(vararg keys: String, button: Int = R.id.tv_next) {
        val p = page()
        val options = p.findViewById<RecyclerView>(R.id.exam_options)
        for (k in keys) {
            // After a pick the options list may lay itself out again. Waiting keeps the child
            // lookup below on current views.
            TestBackend.waitFor { !options.isLayoutRequested }
            (0 until options.childCount).map { options.getChildAt(it) }.first { text(it, R.id.tvId) == k }.performClick()
        }
        // Moving the clock on by a second keeps successive taps from being dropped as a double
        // tap.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        p.findViewById<View>(button).performClick()
    }

    /**
     * Answers of the run still in progress for this test, keyed by topic id.
     */
    private fun answers(id: Int) = store.test_runs.first { it.appraisal_storeroom_id == id && !it.submitted }.answers

    @Test
    fun questionsGoOneByOneWithTheCounterAndBack() {
        open(801)
        val topics = store.appraisals.first { it.id == 801 }.topics
        // Test 801 has four questions. The first page is a single-choice question with a numbered
        // title.
        assertEquals("1/4", counter())
        val first = page()
        assertEquals("1. " + topics[0].name, text(first, R.id.tv_exam_title))
        assertEquals("单选题", text(first, R.id.tv_exam_type))
        // The first question has no way back.
        assertFalse(first.findViewById<View>(R.id.tv_last).isShown)

        tap()
        assertEquals("请先选择此题答案", ShadowToast.getTextOfLatestToast())
        TestBackend.waitFor { true }
        // Pressing next with no choice is refused, and no run is started.
        assertTrue(store.test_runs.isEmpty())

        tap("A")
        TestBackend.waitFor { counter() == "2/4" }
        assertEquals("2. " + topics[1].name, text(page(), R.id.tv_exam_title))
        // The answer is saved to the run when moving on.
        assertEquals(mapOf(topics[0].id to "A"), answers(801))
        tap("C")
        TestBackend.waitFor { counter() == "3/4" }
        // back from a plain question: the previous one, its choice kept
        tap(button = R.id.tv_last)
        assertEquals("2/4", counter())
        assertEquals("2. " + topics[1].name, text(page(), R.id.tv_exam_title))
        // Child 2 is the third option, key C.
        val c = page().findViewById<RecyclerView>(R.id.exam_options).getChildAt(2)
        assertEquals(listOf("C", topics[1].json[2].value), listOf(text(c, R.id.tvId), text(c, R.id.tvTitle)))
        // The chosen option's key is drawn in white.
        assertEquals(exam.resources.getColor(R.color.color_white), c.findViewById<TextView>(R.id.tvId).currentTextColor)
        assertEquals(mapOf(topics[0].id to "A", topics[1].id to "C"), answers(801))
    }

    /** Takes the submit step: the last tap leads to ExamCommitActivity, built from the started intent. */
    private fun commit(vararg keys: String): ExamCommitActivity {
        tap(*keys)
        TestBackend.waitFor { exam.isFinishing }
        val intent = shadowOf(exam).nextStartedActivity
        assertEquals(ExamCommitActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(ExamCommitActivity::class.java, intent).setup().get()
    }

    private fun point(c: ExamCommitActivity) = c.findViewById<TextView>(R.id.tv_all_point).text.toString()

    @Test
    fun wholeTestFromItsFirstQuestionToItsReport() {
        // Test 805 has five questions.
        open(805)
        val test = store.appraisals.first { it.id == 805 }
        val taken = test.appraisal_amount
        // Each answer moves the counter one step: 2/5 through 5/5.
        for ((i, key) in listOf("B", "A", "C", "B").withIndex()) {
            tap(key)
            TestBackend.waitFor { counter() == "${i + 2}/5" }
        }
        // On the last question the next button reads as submit.
        assertEquals("提交", text(page(), R.id.tv_next))
        // 2 + 1 + 3 + 2 + 3 = 11: the report for 8..12
        val commit = commit("C")
        assertEquals("11", point(commit))
        val run = store.test_runs.single()
        assertTrue(run.submitted)
        assertEquals(11, run.point)
        // Submitting also adds one to the test's taken count.
        assertEquals(taken + 1, test.appraisal_amount)

        // The report is the one whose range starts at 8, and 11 falls inside it.
        val report = test.reports.first { it.min == 8 }
        TestBackend.waitFor { commit.findViewById<View>(R.id.go_main).isShown }
        commit.findViewById<View>(R.id.go_main).performClick()
        val h5 = shadowOf(commit).nextStartedActivity
        assertEquals(H5UrlActivity::class.java.name, h5.component!!.className)
        // The report opens in H5UrlActivity with type 0, the report's name as title and its
        // content as the page content.
        assertEquals(0, h5.getIntExtra("type", -1))
        assertEquals(report.name, h5.getStringExtra("title"))
        assertEquals(report.content, h5.getStringExtra("content"))
        val page = Robolectric.buildActivity(H5UrlActivity::class.java, h5).setup().get()
        assertTrue(shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data.contains(report.content))
    }

    @Test
    fun aJumpOptionSkipsToItsQuestionAndAJumpQuestionHasNoWayBack() {
        open(801)
        tap("A")
        TestBackend.waitFor { counter() == "2/4" }
        // Option B of question 2 ends with "→ 4": picking it skips to question 4.
        val jump = page().findViewById<RecyclerView>(R.id.exam_options).getChildAt(1)
        assertTrue(text(jump, R.id.tvTitle).endsWith("→ 4"))
        // Back is refused from a question that has a jump option, and the counter stays put.
        tap(button = R.id.tv_last)
        assertEquals("跳转题不可返回上一题", ShadowToast.getTextOfLatestToast())
        assertEquals("2/4", counter())

        tap("B")
        // B jumps from 2/4 straight to 4/4, skipping question 3.
        TestBackend.waitFor { counter() == "4/4" }
        val topics = store.appraisals.first { it.id == 801 }.topics
        assertEquals("4. " + topics[3].name, text(page(), R.id.tv_exam_title))
        // Question 3 was skipped, so only the first two topics have answers.
        assertEquals(listOf(topics[0].id, topics[1].id), answers(801).keys.toList())
    }

    @Test
    fun aJumpOptionPastTheSecondAlsoRefusesTheWayBack() {
        val options = store.appraisals.first { it.id == 801 }.topics[1].json
        // The jump moves from option B to option C. Back is still refused, so the refusal does not
        // depend on which option holds the jump.
        options[2].jump = options[1].jump
        options[2].is_jump = 1
        options[1].is_jump = 0
        open(801)
        tap("A")
        TestBackend.waitFor { counter() == "2/4" }
        tap(button = R.id.tv_last)
        assertEquals("跳转题不可返回上一题", ShadowToast.getTextOfLatestToast())
        assertEquals("2/4", counter())
    }

    @Test
    fun theScoreIsTheSumOfTheChosenPoints() {
        // the last question of 801 made multiple choice: both picks count, the skipped question doesn't
        store.appraisals.first { it.id == 801 }.topics[3].type = 2
        open(801)
        tap("C")
        TestBackend.waitFor { counter() == "2/4" }
        tap("B")
        TestBackend.waitFor { counter() == "4/4" }
        assertEquals("多选题", text(page(), R.id.tv_exam_type))
        // 3 + 3 (jump) + 1 + 3
        val commit = commit("A", "C")
        assertEquals("10", point(commit))
        // Multiple picks are stored as one comma-joined string of keys.
        assertEquals("A,C", store.test_runs.single().answers[8014])
        assertEquals(10, store.test_runs.single().point)
    }

    @Test
    fun theTopicListIsRefusedForATestNotBought() {
        // as the app does after a "successful" payment: the exam opened with no check of its own
        exam = Robolectric.buildActivity(ExamActivity::class.java, Intent().putExtra("id", 802)).setup().get()
        TestBackend.waitFor { ShadowToast.getTextOfLatestToast() == "请先购买该测评" }
        // The backend refuses the topic list, so the list stays empty and hidden and the counter
        // is blank.
        assertEquals(0, exam.findViewById<RecyclerView>(R.id.recycler).adapter!!.itemCount)
        assertFalse(exam.findViewById<View>(R.id.recycler).isShown)
        assertEquals("", counter())
    }

    @Test
    fun theScorePageReturnsToTheTestTab() {
        MMKVUtil.encode("SP_KEY_STATUS", true)
        open(807)
        tap("A")
        TestBackend.waitFor { counter() == "2/4" }
        tap("B")
        TestBackend.waitFor { counter() == "4/4" }
        val commit = commit("A")
        // btn2 finishes the score page and starts the main screen with currTabIndex 1.
        commit.findViewById<View>(R.id.btn2).performClick()
        assertTrue(commit.isFinishing)
        val intent = shadowOf(commit).nextStartedActivity
        assertEquals(1, intent.getIntExtra("currTabIndex", 0))
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        assertEquals(1, main.findViewById<CommonTabLayout>(R.id.tab_layout).currentTab)
        val fm = main.supportFragmentManager
        // The main screen opens on the test tab with its TestFragment showing. The home fragment
        // is never added.
        assertTrue(fm.findFragmentByTag("test") is TestFragment)
        assertFalse(fm.findFragmentByTag("test")!!.isHidden)
        assertNull(fm.findFragmentByTag("home"))
    }
}
