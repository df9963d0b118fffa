/*
 * Checks the test-history screen with Robolectric against the in-process TestBackend. Each case
 * resets the store, logs in, writes test runs straight into the store and only then builds
 * TestHisActivity. That screen holds two TestHisFragment pages behind a SlidingTabLayout. The
 * first lists bought or started tests that are not submitted, and the second lists submitted ones,
 * both in reverse order of creation. Lists load asynchronously, so every check of row names goes
 * through TestBackend.waitFor.
 */
package com.prirerex.toob.ui.activity.test

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.Store
import com.flyco.tablayout.SlidingTabLayout
import com.prirerex.toob.R
import com.prirerex.toob.TestBackend
import com.prirerex.toob.ui.fragment.test.TestHisFragment
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Test history: 未测试 and 已测试. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class TestHisActivityTest {

    /**
     * A getter, so each access reads whatever store TestBackend holds at that moment, including
     * after reset().
     */
    private val store get() = TestBackend.store
    private val user get() = store.userByMobile("13800000001")

    @Before
    fun setUp() {
        // Reset comes before login so the session is made against a fresh seed in every test.
        TestBackend.reset()
        TestBackend.login()
    }

    /**
     * Appends a run of the given test for the user. seq is 9000 plus the current run count, so
     * with 3 runs stored the new one gets 9003 and each added run gets a distinct seq. Only
     * submitted runs get order_id, set equal to seq. The answer key is test * 10 + 1, which is
     * 8051 for test 805.
     */
    private fun run(test: Int, submitted: Boolean) = store.test_runs.add(Store.TestRun().apply {
        user_id = user.id
        appraisal_storeroom_id = test
        answers[test * 10 + 1] = "A"
        this.submitted = submitted
        seq = 9000 + store.test_runs.size
        if (submitted) order_id = seq
    })

    private fun names(list: RecyclerView) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.content).text.toString() }

    @Test
    fun untestedAndTestedTabsListTheirTestsAndOpenTheirDetail() {
        // 802 bought from the wallet through its detail screen; 805 started; 801 and 807 submitted
        user.money = "19.90"
        val d = Robolectric.buildActivity(TestDetailsActivity::class.java, Intent().putExtra("id", 802)).setup().get()
        TestBackend.waitFor { d.findViewById<TextView>(R.id.btn).text.startsWith("单次付费") }
        d.findViewById<View>(R.id.btn).performClick()
        // Picks the first option in the payment dialog, then confirms with its btn.
        ShadowDialog.getLatestDialog().run { findViewById<View>(R.id.rb_0).performClick(); findViewById<View>(R.id.btn).performClick() }
        TestBackend.waitFor { user.bought_appraisals == listOf(802) }
        run(805, false)
        run(801, true)
        run(807, true)

        // The history is built only after every run exists, so its first load already sees all of
        // them.
        val his = Robolectric.buildActivity(TestHisActivity::class.java).setup().get()
        val tabs = his.findViewById<SlidingTabLayout>(R.id.sliding_tabs)
        assertEquals(listOf("未测试", "已测试"), (0 until tabs.tabCount).map { tabs.getTitleView(it).text.toString() })
        val lists = his.supportFragmentManager.fragments.filterIsInstance<TestHisFragment>()
            .map { it.requireView().findViewById<RecyclerView>(R.id.recycler) }
        val name = { id: Int -> store.appraisals.first { it.id == id }.name }
        // The bought but never started 802 shows on 未测试 after the started 805.
        TestBackend.waitFor { names(lists[0]) == listOf(name(805), name(802)) }
        // Child 1 is the row of 802 because of the order just waited for.
        val row = lists[0].getChildAt(1)
        val test = store.appraisals.first { it.id == 802 }
        assertEquals(listOf(test.des, "${test.appraisal_amount}人已测"),
            listOf(R.id.tv_point, R.id.tv_person).map { row.findViewById<TextView>(it).text.toString() })
        row.performClick()
        val details = shadowOf(his).nextStartedActivity
        assertEquals(TestDetailsActivity::class.java.name, details.component!!.className)
        assertEquals(802, details.getIntExtra("id", 0))

        (tabs.getTitleView(1).parent as View).performClick()
        assertEquals(1, his.findViewById<ViewPager>(R.id.viewpager).currentItem)
        TestBackend.waitFor { names(lists[1]) == listOf(name(807), name(801)) }
    }

    @Test
    fun aRecreatedHistoryKeepsEachTabOnItsList() {
        run(805, false)
        run(801, true)
        val ctl = Robolectric.buildActivity(TestHisActivity::class.java).setup()
        // recreate() swaps in a new activity instance, so ctl.get() and every view lookup must
        // come after it.
        ctl.recreate()
        val his = ctl.get()
        val lists = his.supportFragmentManager.fragments.filterIsInstance<TestHisFragment>()
            .map { it.requireView().findViewById<RecyclerView>(R.id.recycler) }
        val name = { id: Int -> store.appraisals.first { it.id == id }.name }
        // After recreation, page 0 must still show the unsubmitted run and page 1 the submitted
        // one, not a swapped or empty list.
        TestBackend.waitFor { names(lists[0]) == listOf(name(805)) }
        (his.findViewById<SlidingTabLayout>(R.id.sliding_tabs).getTitleView(1).parent as View).performClick()
        TestBackend.waitFor { names(lists[1]) == listOf(name(801)) }
    }
}
