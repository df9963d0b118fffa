/*
 * Covers five list screens reached from the mine tab, on a very tall screen so every row is laid
 * out and getChildAt indexes match adapter positions. Helpers read either the adapter's backing
 * data (rows) or the bound text of laid-out children (cell), and look for the empty placeholder
 * anywhere in the window. Each test first prepares state, either through direct API calls or by
 * editing TestBackend.store, then builds the screen and waits for its background load. Several
 * tests also check that coming back to a screen reloads it.
 */
package com.prirerex.toob.ui.activity.mine

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.prirerex.toob.R
import com.prirerex.toob.TestBackend
import com.prirerex.toob.viewTree
import com.prirerex.toob.pull
import com.prirerex.toob.net.RetrofitManager
import com.prirerex.toob.ui.activity.home.AVideoDetailsActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** The mine tab's lists: points (46), my courses (47), record (48), team (49), contributors (50). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class MyListsActivityTest {

    private val store get() = TestBackend.store
    /**
     * A getter, so each use asks RetrofitManager for the service rather than keeping one from
     * construction.
     */
    private val api get() = RetrofitManager.getService()

    @Before
    fun setUp() = TestBackend.reset()

    private fun Activity.recycler() = findViewById<RecyclerView>(R.id.recycler)

    /** One field of every loaded row. */
    private fun Activity.rows(field: (Any) -> Any?) = (recycler().adapter as BaseQuickAdapter<*, *>).data.map { field(it!!) }

    /**
     * getChildAt counts laid-out views, which line up with adapter positions only while the list
     * is unscrolled; the tall screen keeps it that way.
     */
    private fun Activity.cell(row: Int, id: Int) = recycler().getChildAt(row).findViewById<TextView>(id).text.toString()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Unlike the teacher test's helper, this matches the whole text exactly while walking the view
     * tree.
     */
    private fun Activity.emptyShown() = viewTree(window.decorView).any { it is TextView && it.text == "暂无数据" && it.isShown }

    /**
     * first throws if no course has this id, which flags a broken fixture.
     */
    private fun name(id: Int) = store.courses.first { it.id == id }.name

    private fun courseNames(a: Activity) = a.rows { (it as com.prirerex.toob.bean.CourseListBean.DataBean).name }

    @Test
    fun pointsShowTheScoreAndItsLogIncludingASignIn() {
        val user = TestBackend.login()
        val seeded = user.score
        // A sign-in through the API before the screen opens; the test expects it to add 5 points
        // and one log entry.
        api.addSignIn(hashMapOf<String, Any>("month" to "")).blockingFirst()
        val points = Robolectric.buildActivity(MyPointActivity::class.java).setup().get()
        TestBackend.waitFor { points.recycler().childCount > 0 }
        assertEquals("${seeded + 5}", points.text(R.id.jifen))
        // The store appends logs, so reversing gives newest first, the order the screen shows, and
        // the sign-in becomes row 0.
        val logs = store.score_logs.filter { it.user_id == user.id }.reversed()
        assertEquals(logs.size, points.recycler().adapter!!.itemCount)
        assertEquals(listOf("签到", "+5", logs[0].createtime), listOf(R.id.title, R.id.pointTv, R.id.time).map { points.cell(0, it) })
    }

    @Test
    fun pointsReturnedToAfterTheButtonStartAgainFromTheFirstPage() {
        val user = TestBackend.login()
        // Twelve extra logs, with ids 9000 to 9011, push the total past the first page of ten, so
        // a load-more is needed to see them all.
        repeat(12) { i -> store.score_logs.add(backend.Store.Log().apply { id = 9000 + i; user_id = user.id; type = 1; score = 1; memo = "签到" }) }
        val all = store.score_logs.count { it.user_id == user.id }
        val ctl = Robolectric.buildActivity(MyPointActivity::class.java).setup()
        val points = ctl.get()
        TestBackend.waitFor { points.recycler().adapter!!.itemCount == 10 }
        // pull starts a load-more on the refresh layout; the assertion needs it to report that
        // loading began.
        assertTrue(pull(points.findViewById(R.id.refreshLayout)) { it.autoLoadMore() })
        TestBackend.waitFor { points.recycler().adapter!!.itemCount == all }
        points.findViewById<View>(R.id.btn).performClick()
        // Pausing and resuming stands in for coming back from the screen the button opened, after
        // which the list must start again at ten rows.
        ctl.pause().resume()
        TestBackend.waitFor { points.recycler().adapter!!.itemCount == 10 }
    }

    @Test
    fun myCoursesAreTheCollectedAndBoughtOnesAndReloadOnReturn() {
        val user = TestBackend.login()
        val empty = Robolectric.buildActivity(MyProjectActivity::class.java).setup().get()
        // With nothing collected or bought, the screen shows the placeholder.
        TestBackend.waitFor { empty.emptyShown() }

        val collect = { api.collectOperation(hashMapOf<String, Any>("video_subject_id" to 103)).blockingFirst() }
        // The same call is made again later, where it uncollects course 103.
        collect()
        // a bought chapter (test code only)
        user.bought_chapters.add(store.courses.first { it.id == 105 }.chapters.first { it.is_free == 3 }.id)
        val controller = Robolectric.buildActivity(MyProjectActivity::class.java).setup()
        val list = controller.get()
        assertEquals("我的课程", list.mTopBar.titleView!!.text.toString())
        // The collected course 103 comes first, then 105 through its bought chapter.
        TestBackend.waitFor { courseNames(list) == listOf(name(103), name(105)) }
        assertEquals("${store.courses.first { it.id == 103 }.collect_count}", list.cell(0, R.id.shoucang))
        val star = list.recycler().getChildAt(0).findViewById<TextView>(R.id.shoucang).compoundDrawables[0]
        // The star uses the selected icon because course 103 is collected.
        assertEquals(R.mipmap.ic_shoucang_select, shadowOf(star).createdFromResId)

        list.recycler().getChildAt(0).performClick()
        val detail = shadowOf(list).nextStartedActivity
        assertEquals(AVideoDetailsActivity::class.java.name, detail.component!!.className)
        // Tapping a row passes the course id as the id extra.
        assertEquals(103, detail.getIntExtra("id", 0))
        // uncollected on the course screen: the list reloads on return
        collect()
        // Resuming reloads the list, which now holds only course 105.
        controller.pause().resume()
        TestBackend.waitFor { courseNames(list) == listOf(name(105)) }
    }

    @Test
    fun theRecordListsOpenedCoursesMostRecentFirst() {
        TestBackend.login()
        // Opening details records views; 104 is opened twice, and the expected order 104, 102, 101
        // lists each course once, at its latest opening.
        for (id in listOf(101, 104, 102, 104)) api.courseDetail(hashMapOf<String, Any>("video_subject_id" to id)).blockingFirst()
        val list = Robolectric.buildActivity(MyRecordActivity::class.java).setup().get()
        assertEquals("我的记录", list.mTopBar.titleView!!.text.toString())
        TestBackend.waitFor { courseNames(list) == listOf(104, 102, 101).map { name(it) } }
        list.recycler().getChildAt(1).performClick()
        // Row 1 is course 102.
        assertEquals(102, shadowOf(list).nextStartedActivity.getIntExtra("id", 0))
    }

    @Test
    fun theTeamListsTheInvitedUsersWithTheCounts() {
        val user = TestBackend.login()
        val invited = store.users.filter { it.inviter_id == user.id }
        // Guards the fixture: this user invited exactly three users.
        assertEquals(3, invited.size)
        val team = Robolectric.buildActivity(MyTeamActivity::class.java).setup().get()
        TestBackend.waitFor { team.recycler().childCount == 3 }
        // Both team counts show 3 for this user.
        assertEquals(listOf("3", "3"), listOf(team.text(R.id.all_per), team.text(R.id.all_down)))
        // Phones are masked as the first three digits, four stars and the last four; 13800000002
        // shows as 138****0002.
        assertEquals(invited.map { listOf(it.nickname, it.mobile.take(3) + "****" + it.mobile.takeLast(4), it.jointime) },
            (0 until 3).map { i -> listOf(R.id.nameTv, R.id.phoneTv, R.id.time).map { team.cell(i, it) } })

        // a user who invited nobody
        TestBackend.login("13800000005")
        val none = Robolectric.buildActivity(MyTeamActivity::class.java).setup().get()
        // The count text shows 0 and the placeholder is visible.
        TestBackend.waitFor { none.text(R.id.all_per) == "0" && none.emptyShown() }
    }

    @Test
    fun contributorsShowInTwoColumnsPageByPage() {
        TestBackend.login()
        val list = Robolectric.buildActivity(MyContributionActivity::class.java).setup().get()
        // A lambda, so each call reads the adapter's current data.
        val names = { list.rows { (it as com.prirerex.toob.bean.CommitListBean.DataBean).nickname } }
        val all = store.contributors.map { it.nickname }
        // The first load shows the first ten contributors in store order.
        TestBackend.waitFor { names() == all.take(10) }
        // allPer shows the total count, not the number of loaded rows.
        assertEquals("${all.size}", list.text(R.id.allPer))
        assertEquals(2, (list.recycler().layoutManager as GridLayoutManager).spanCount)
        assertEquals(all[0], list.cell(0, R.id.content))

        val layout = list.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // autoLoadMore returns true when it starts loading the next page.
        assertTrue(layout.autoLoadMore())
        // Advances the main looper two seconds so the refresh layout's delayed work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        TestBackend.waitFor { names() == all }
        // After the last page, load-more no longer starts.
        assertFalse(layout.autoLoadMore())
        list.findViewById<View>(R.id.go_back).performClick()
        assertTrue(list.isFinishing)
    }
}
