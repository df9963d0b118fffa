/*
 * Checks SearchActivity for each value of its type extra, submitting text through the editor
 * action as the keyboard's search key would. Type 0 ignores blank input and otherwise hands the
 * keyword to CourseListActivity. That activity is then built from the same intent to check it
 * lists only matching courses. Types 1 and 2 finish with the keyword as their result and start
 * nothing.
 */
package com.prirerex.toob.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.prirerex.toob.R
import com.prirerex.toob.TestBackend
import com.prirerex.toob.bean.CourseListBean
import com.prirerex.toob.ui.activity.home.CourseListActivity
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

/** Search: type 0 opens the course list, types 1 and 2 return the keyword. */
@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {

    @Before
    fun setUp() {
        TestBackend.reset()
        TestBackend.login()
    }

    private fun open(type: Int) =
        Robolectric.buildActivity(SearchActivity::class.java, Intent().putExtra("type", type)).setup().get()

    /**
     * onEditorAction dispatches IME_ACTION_SEARCH to the field's editor action listener, so the
     * whole submit path runs.
     */
    private fun SearchActivity.search(text: String) =
        findViewById<EditText>(R.id.search_title).apply { setText(text); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }

    @Test
    fun homeSearchOpensTheCourseListOfMatchingCourses() {
        val search = open(0)
        // Whitespace-only text counts as empty: the screen stays open and starts nothing.
        search.search("   ")
        assertFalse(search.isFinishing)
        assertNull(shadowOf(search).nextStartedActivity)

        search.search("易经")
        assertTrue(search.isFinishing)
        val intent = shadowOf(search).nextStartedActivity
        assertEquals(CourseListActivity::class.java.name, intent.component!!.className)
        assertEquals("易经", intent.getStringExtra("search"))

        val list = Robolectric.buildActivity(CourseListActivity::class.java, intent).setup().get()
        @Suppress("UNCHECKED_CAST")
        val adapter = list.findViewById<RecyclerView>(R.id.recycler).adapter as BaseQuickAdapter<CourseListBean.DataBean, *>
        // The expected names keep store order and the list must match that order; the size check
        // keeps the comparison from passing on two empty lists.
        val expected = TestBackend.store.courses.map { it.name }.filter { it.contains("易经") }
        assertEquals(2, expected.size)
        TestBackend.waitFor { adapter.data.map { it.name } == expected }
    }

    @Test
    fun otherTypesReturnTheKeywordAndCancelCloses() {
        for ((type, hint) in mapOf(1 to "输入课程名称", 2 to "输入名师昵称")) {
            val search = open(type)
            assertEquals(hint, search.findViewById<EditText>(R.id.search_title).hint.toString())
            search.search("王")
            assertTrue(search.isFinishing)
            // For these types the keyword comes back in the result intent instead of opening a
            // list.
            assertNull(shadowOf(search).nextStartedActivity)
            assertEquals(Activity.RESULT_OK, shadowOf(search).resultCode)
            assertEquals("王", shadowOf(search).resultIntent.getStringExtra("search"))
        }
        val search = open(0)
        search.findViewById<android.view.View>(R.id.cancel).performClick()
        assertTrue(search.isFinishing)
    }
}
