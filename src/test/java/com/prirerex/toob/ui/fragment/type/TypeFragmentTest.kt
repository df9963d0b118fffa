/*
 * Checks, under Robolectric with TestBackend's data, that the category screen lists top-level
 * categories (pid 0) on the left and the chosen one's children on the right. It also checks that
 * the chosen left row turns white and that tapping a child opens CourseListActivity with that
 * child's id and name. Each step waits for the asynchronous load before asserting.
 */
package com.prirerex.toob.ui.fragment.type

import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.prirerex.toob.R
import com.prirerex.toob.TestBackend
import com.prirerex.toob.ui.activity.MainActivity
import com.prirerex.toob.ui.activity.home.CourseListActivity
import com.prirerex.toob.utils.MMKVUtil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Category browser (TypeFragment; no tab shows it), hosted in the main screen's container like the tabs. */
@RunWith(RobolectricTestRunner::class)
class TypeFragmentTest {

    @Before
    fun setUp() {
        TestBackend.reset()
        TestBackend.login()
        MMKVUtil.encode("SP_KEY_STATUS", true)
    }

    @Test
    fun leftListsTopCategoriesRightListsTheChosenOnesChildrenAndATapOpensItsCourses() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val type = TypeFragment.getInstance("分类")
        // commitNow attaches the fragment at once, so requireView() works on the next line.
        main.supportFragmentManager.beginTransaction().add(R.id.fl_container, type, "type").commitNow()
        val left = type.requireView().findViewById<RecyclerView>(R.id.rv_sort)
        val right = type.requireView().findViewById<RecyclerView>(R.id.rv_right)
        // Reads only the rows the RecyclerView has laid out, so every category must fit on screen
        // for the list comparisons to hold.
        val names = { rv: RecyclerView -> (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tv_name).text.toString() } }
        val store = TestBackend.store
        val tops = store.categories.filter { it.pid == 0 }
        val children = { pid: Int -> store.categories.filter { it.pid == pid }.map { it.name } }

        TestBackend.waitFor { right.childCount > 0 }
        assertEquals(tops.map { it.name }, names(left))
        assertEquals(children(tops[0].id), names(right))
        val chosen = { i: Int -> left.getChildAt(i).findViewById<TextView>(R.id.tv_name).currentTextColor }
        assertEquals(ContextCompat.getColor(main, R.color.color_white), chosen(0))

        // Index 2 here and index 1 on the right need at least three top categories, and at least
        // two children under the third, in the store.
        left.getChildAt(2).performClick()
        // Waits for the exact names, because the right list is already non-empty with the children
        // of tops[0].
        TestBackend.waitFor { names(right) == children(tops[2].id) }
        assertEquals(ContextCompat.getColor(main, R.color.color_white), chosen(2))
        assertEquals(ContextCompat.getColor(main, R.color.color_first_text), chosen(0))

        right.getChildAt(1).performClick()
        val intent = shadowOf(main).nextStartedActivity
        val child = store.categories.filter { it.pid == tops[2].id }[1]
        assertEquals(CourseListActivity::class.java.name, intent.component!!.className)
        assertEquals(child.id, intent.getIntExtra("id", 0))
        assertEquals(child.name, intent.getStringExtra("title"))
    }
}
