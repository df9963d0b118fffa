/*
 * Tests for CourseListActivity, which lists courses for a category id, a negative home-section id
 * or a search keyword passed as intent extras. open() builds the screen from the given extras and
 * waits until either rows or the empty view appear. names() computes the expected course names
 * from the TestBackend store with the same filters, so each check compares adapter data against
 * the seed. The tall screen qualifier lets a whole page of ten rows be laid out, so getChildAt can
 * reach them. The tests also cover reloading on resume, handing a keyword back from
 * SearchActivity, and paging.
 */
package com.prirerex.toob.ui.activity.home

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.prirerex.toob.R
import com.prirerex.toob.TestBackend
import com.prirerex.toob.viewTree
import com.prirerex.toob.pull
import com.prirerex.toob.bean.CourseListBean
import com.prirerex.toob.ui.activity.SearchActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** Course list by category, home section or keyword; paging and its empty state. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class CourseListActivityTest {

    /**
     * A getter rather than a stored value, so it always reads the store created by the latest
     * reset.
     */
    private val store get() = TestBackend.store
    /**
     * Assigned by open(), so list must not be read before the first open(). Each later open()
     * replaces it, and list then points at the new screen.
     */
    private lateinit var controller: ActivityController<CourseListActivity>
    /**
     * Getter over controller, so it always follows the latest open().
     */
    private val list get() = controller.get()

    @Before
    fun setUp() = TestBackend.reset()

    /** Opens the list with a caller's extras and waits for the first answer. */
    private fun open(vararg extras: Pair<String, Any>) {
        val intent = Intent()
        // Only Int and String extras are supported; any other value type fails at the String cast.
        for ((k, v) in extras) if (v is Int) intent.putExtra(k, v) else intent.putExtra(k, v as String)
        controller = Robolectric.buildActivity(CourseListActivity::class.java, intent).setup()
        // Waits for either outcome, because an empty answer never fills the adapter and a full one
        // never shows the empty view.
        TestBackend.waitFor { rows().isNotEmpty() || emptyShown() }
    }

    @Suppress("UNCHECKED_CAST")
    private fun rows() = (list.findViewById<RecyclerView>(R.id.recycler).adapter as BaseQuickAdapter<CourseListBean.DataBean, *>).data.map { it.name }

    /**
     * isShown also requires every ancestor to be visible, so hidden copies of the empty-state text
     * don't match.
     */
    private fun emptyShown() = viewTree(list.window.decorView).any { it is TextView && it.text == "暂无数据" && it.isShown }

    /** Names of the courses of a category (with its children) or of a home section (-1..-4), in seed order. */
    private fun names(id: Int) = store.courses.filter { c ->
        when (id) {
            -1 -> c.excellent == 1
            -2 -> c.is_new == 1
            -3 -> c.classic == 1
            -4 -> c.free == 1
            else -> c.video_category_id == id || store.categories.any { it.id == c.video_category_id && it.pid == id }
        }
    }.map { it.name }

    @Test
    fun rowsShowCountsAndTheUsersLikeAndCollectStateAndOpenTheCourse() {
        // login returns the store's own user, so changing its likes and collects changes what the
        // server reports for each course.
        val user = TestBackend.login()
        // Course 102 is liked and 101 is collected. Row 0 (course 101) should therefore show the
        // plain like icon and the selected collect icon, and row 1 the reverse.
        user.likes.add(102)
        user.collects.add(101)
        open("id" to 11, "title" to "易经入门")
        // The title extra becomes the top bar title.
        assertEquals("易经入门", list.mTopBar.titleView!!.text.toString())
        assertEquals(names(11), rows())

        val recycler = list.findViewById<RecyclerView>(R.id.recycler)
        val c101 = store.courses.first { it.id == 101 }
        val row101 = recycler.getChildAt(0)
        assertEquals(c101.name, row101.findViewById<TextView>(R.id.content).text.toString())
        assertEquals("${c101.like_count}", row101.findViewById<TextView>(R.id.dianzan).text.toString())
        assertEquals("${c101.collect_count}", row101.findViewById<TextView>(R.id.shoucang).text.toString())
        // The comment count shown on the row is derived from the store's comments for course 101.
        assertEquals("${store.comments.count { it.video_subject_id == 101 }}", row101.findViewById<TextView>(R.id.liuyan).text.toString())
        // Compares the resource id the row's left compound drawable was loaded from, via its
        // shadow.
        val icon = { row: View, id: Int -> shadowOf(row.findViewById<TextView>(id).compoundDrawables[0]).createdFromResId }
        assertEquals(R.mipmap.ic_common_dianzan, icon(row101, R.id.dianzan))
        assertEquals(R.mipmap.ic_shoucang_select, icon(row101, R.id.shoucang))
        assertEquals(R.mipmap.ic_dianzan_select, icon(recycler.getChildAt(1), R.id.dianzan))
        assertEquals(R.mipmap.ic_common_shoucang, icon(recycler.getChildAt(1), R.id.shoucang))

        // Tapping a row starts the course detail screen with that course's id.
        row101.performClick()
        val detail = shadowOf(list).nextStartedActivity
        assertEquals(AVideoDetailsActivity::class.java.name, detail.component!!.className)
        assertEquals(101, detail.getIntExtra("id", 0))
        // back from the course: page 1 again, with what the server has now
        c101.like_count = 999
        // Pausing and resuming must fetch page 1 again. The new like count of 999 can only appear
        // if the list re-requested the server rather than keeping its old rows.
        controller.pause().resume()
        TestBackend.waitFor { recycler.getChildAt(0).findViewById<TextView>(R.id.dianzan).text == "999" }
    }

    @Test
    fun homeSectionsListTheirCoursesAndTopRightSearchReloadsWithTheKeyword() {
        TestBackend.login()
        // Covers the four home sections; each open() replaces the previous screen.
        for (id in -1 downTo -4) {
            open("id" to id, "title" to "栏目")
            assertEquals("section $id", names(id), rows())
        }
        open("id" to 1, "title" to "国学智慧")
        // The top-right button starts SearchActivity for a result, with type 1.
        list.findViewById<View>(R.id.right).performClick()
        val asked = shadowOf(list).peekNextStartedActivityForResult()
        assertEquals(SearchActivity::class.java.name, asked.intent.component!!.className)
        assertEquals(1, asked.intent.getIntExtra("type", 0))
        val search = Robolectric.buildActivity(SearchActivity::class.java, asked.intent).setup().get()
        // The IME search action ends SearchActivity with RESULT_OK and an intent carrying the
        // keyword.
        search.findViewById<EditText>(R.id.search_title).apply { setText("道德经"); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        assertEquals(Activity.RESULT_OK, shadowOf(search).resultCode)
        // Hands SearchActivity's result intent to the list's result handling, as if it had been
        // returned from the started activity.
        shadowOf(list).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(search).resultIntent)
        val expected = names(1).filter { it.contains("道德经") }
        // Guards the seed itself: exactly two courses in category 1 or its child categories match
        // the keyword.
        assertEquals(2, expected.size)
        TestBackend.waitFor { rows() == expected }
    }

    @Test
    fun pagingStopsAtTheLastPageAndAnEmptyFirstPageShowsTheEmptyView() {
        TestBackend.login()
        open("id" to 1, "title" to "国学智慧")
        val all = names(1)
        // 12 courses with a page size of 10 gives two pages: 10 rows first, then 2.
        assertEquals(12, all.size)
        assertEquals(all.take(10), rows())
        val layout = list.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // The first load-more is accepted and appends the short second page.
        assertTrue(pull(layout) { it.autoLoadMore() })
        TestBackend.waitFor { rows() == all }
        // Since the last page held fewer than 10 rows, paging has ended, so a further pull reports
        // false and the rows stay the same.
        assertFalse(pull(layout) { it.autoLoadMore() })
        assertEquals(all, rows())

        // Opens with only a keyword and no id; nothing matches, so the screen must show its empty
        // view.
        open("search" to "没有这门课")
        TestBackend.waitFor { emptyShown() }
        // When the empty view shows, the list itself is hidden.
        assertFalse(list.findViewById<View>(R.id.recycler).isShown)
    }
}
