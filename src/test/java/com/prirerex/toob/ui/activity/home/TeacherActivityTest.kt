/*
 * Drives TeacherActivity under Robolectric against TestBackend, which every test resets and logs
 * into first. The helpers read text from bound RecyclerView rows and look for the empty-state
 * placeholder anywhere in the window. search() makes the full round trip through SearchActivity
 * and passes its result back to the list, so the list's own result handling does the reloading.
 * One test checks a row against its stored teacher and follows a tap into TeacherDetailsActivity's
 * WebView; the other checks filtering by part of a name and the empty result.
 */
package com.prirerex.toob.ui.activity.home

import android.app.Activity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prirerex.toob.Constants
import com.prirerex.toob.R
import com.prirerex.toob.TestBackend
import com.prirerex.toob.ui.activity.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TeacherActivityTest {

    @Before
    fun setUp() {
        // Reset comes first so the login acts on the freshly seeded store rather than on one
        // changed by an earlier test.
        TestBackend.reset()
        TestBackend.login()
    }

    private fun Activity.list() = findViewById<RecyclerView>(R.id.recycler)

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not bound, so the !! throws;
     * callers only read positions after waitFor has seen them loaded.
     */
    private fun Activity.rowText(pos: Int, id: Int) =
        list().findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<TextView>(id).text.toString()

    /**
     * Collects every view whose text contains the placeholder, then counts only visible ones,
     * since a hidden empty view can sit in the tree while rows are shown.
     */
    private fun Activity.showsEmpty() = ArrayList<View>().also {
        window.decorView.findViewsWithText(it, "暂无数据", View.FIND_VIEWS_WITH_TEXT)
    }.any { it.isShown }

    /** Taps the top-right search, types [text] into SearchActivity (type 2) and hands its result back. */
    private fun search(list: TeacherActivity, text: String) {
        list.findViewById<View>(R.id.right).performClick()
        // nextStartedActivityForResult removes the recorded start it returns, so each search()
        // consumes exactly the start its own tap made.
        val started = shadowOf(list).nextStartedActivityForResult
        assertEquals(SearchActivity::class.java.name, started.intent.component!!.className)
        // The default of 0 makes a missing type extra fail instead of passing silently.
        assertEquals(2, started.intent.getIntExtra("type", 0))
        // The search screen is built from the very intent the list sent, so it sees the same
        // extras.
        val search = Robolectric.buildActivity(SearchActivity::class.java, started.intent).setup().get()
        val box = search.findViewById<EditText>(R.id.search_title)
        box.setText(text)
        // Simulates the keyboard's search key; SearchActivity must finish with RESULT_OK straight
        // away, which the next lines check.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertTrue(search.isFinishing)
        val result = shadowOf(search)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals(Constants.RESULT_CODE_1, started.requestCode)
        // The original request intent is passed so the shadow routes the result to the list's
        // onActivityResult with the matching request code.
        shadowOf(list).receiveResult(started.intent, result.resultCode, result.resultIntent)
    }

    @Test
    fun listsTeachersAndOpensADetail() {
        val list = Robolectric.buildActivity(TeacherActivity::class.java).setup().get()
        // Waits for the background load to bind ten rows before reading any of them.
        TestBackend.waitFor { list.list().adapter!!.itemCount == 10 }
        // Index 1 of the store is compared with adapter position 1, so this also checks that the
        // list keeps the store's order.
        val t = TestBackend.store.teachers[1]
        assertEquals(listOf(t.name, t.teacher_label, t.description),
            listOf(list.rowText(1, R.id.liuyan), list.rowText(1, R.id.username), list.rowText(1, R.id.content)))

        list.list().findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val intent = shadowOf(list).nextStartedActivity
        assertEquals(TeacherDetailsActivity::class.java.name, intent.component!!.className)
        val detail = Robolectric.buildActivity(TeacherDetailsActivity::class.java, intent).setup().get()
        val web = shadowOf(detail.findViewById<WebView>(R.id.webview))
        // The page arrives through loadDataWithBaseURL once the detail request completes, and the
        // value stays null until then.
        TestBackend.waitFor { web.lastLoadDataWithBaseURL != null }
        assertTrue(web.lastLoadDataWithBaseURL.data.contains(t.content))
    }

    @Test
    fun theSearchFiltersTeachersByPartOfTheName() {
        val list = Robolectric.buildActivity(TeacherActivity::class.java).setup().get()
        TestBackend.waitFor { list.list().adapter!!.itemCount == 10 }
        val part = "远"
        // Expected names come from the store in store order, so the later assertion also checks
        // that the filtered list keeps that order.
        val expected = TestBackend.store.teachers.filter { it.name.contains(part) }.map { it.name }
        // Guards the fixture: exactly two seeded names contain this character, so a search that
        // ignores the filter would fail.
        assertEquals(2, expected.size)
        search(list, part)
        TestBackend.waitFor { list.list().adapter!!.itemCount == expected.size }
        assertEquals(expected, (0 until expected.size).map { list.rowText(it, R.id.liuyan) })

        // A second search replaces the first filter, and a name matching nobody must end in the
        // visible placeholder, not in a bare empty list.
        search(list, "无此人")
        TestBackend.waitFor { list.showsEmpty() }
    }
}
