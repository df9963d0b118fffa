/*
 * Checks TestListActivity for one appraisal category. The activity is opened with the category's
 * id and name in the intent and shows that name as its top-bar title. It lists the store's tests
 * of the category in seed order, with description and price on each row. A tap opens
 * TestDetailsActivity with the test's id and name, and the list loads again when the activity
 * resumes.
 */
package com.prirerex.toob.ui.activity.test

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prirerex.toob.R
import com.prirerex.toob.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Tests of one category. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class TestListActivityTest {

    /**
     * A getter, so it follows the store that reset() leaves in TestBackend.
     */
    private val store get() = TestBackend.store

    @Before
    fun setUp() {
        TestBackend.reset()
        TestBackend.login()
    }

    private fun rows(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun listsTheCategorysTestsAndOpensOneThenReloads() {
        // Index 1 is used, so the test does not depend on the first category.
        val cat = store.appraisal_categories[1]
        val controller = Robolectric.buildActivity(TestListActivity::class.java,
            Intent().putExtra("id", cat.id).putExtra("title", cat.name)).setup()
        val activity = controller.get()
        assertEquals(cat.name, activity.mTopBar.titleView!!.text.toString())
        val list = activity.findViewById<RecyclerView>(R.id.recycler)
        val tests = store.appraisals.filter { it.appraisal_category_id == cat.id }
        // Loading is asynchronous, so the test waits until the row names equal the store's tests
        // of this category, in the same order.
        TestBackend.waitFor { rows(list).map { it.text(R.id.content) } == tests.map { it.name } }
        assertEquals(tests.map { listOf(it.des, it.price) }, rows(list).map { listOf(it.text(R.id.tv_point), it.text(R.id.tv_money)) })

        // Row 1 must map to tests[1], which ties the row order to the store order.
        rows(list)[1].performClick()
        val details = shadowOf(activity).nextStartedActivity
        assertEquals(TestDetailsActivity::class.java.name, details.component!!.className)
        assertEquals(tests[1].id, details.getIntExtra("id", 0))
        assertEquals(tests[1].name, details.getStringExtra("title"))

        // back from the detail: the list is loaded again
        tests[1].name = "改名后的测评"
        // The store object was renamed in place, and pause then resume stands for coming back from
        // the detail screen. Seeing the new name proves the list is fetched again on resume.
        controller.pause().resume()
        TestBackend.waitFor { rows(list).any { it.text(R.id.content) == "改名后的测评" } }
    }
}
