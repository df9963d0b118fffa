/*
 * Covers the activity screens: the paged list, the detail page whose button shows whether the user
 * applied, the apply form and its checks, and the list of the user's own applications. Each test
 * starts from a reset TestBackend with the user logged in, and user re-reads that user from the
 * store on each use. follow checks the intent the current screen started and builds its target
 * from that intent, so screens are chained as the app would chain them.
 */
package com.prirerex.toob.ui.activity.home

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prirerex.toob.R
import com.prirerex.toob.TestBackend
import com.prirerex.toob.net.RetrofitManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ActActivityTest {

    @Before
    fun setUp() {
        TestBackend.reset()
        TestBackend.login()
    }

    private val user get() = TestBackend.store.userByMobile("13800000001")

    private fun Activity.list() = findViewById<RecyclerView>(R.id.recycler)

    /**
     * The row at pos must already be bound; !! fails the test otherwise.
     */
    private fun Activity.rowText(pos: Int, id: Int) =
        list().findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<TextView>(id).text.toString()

    /**
     * findViewsWithText matches text containing the phrase, ignoring case, and isShown also needs
     * every ancestor visible, so a hidden empty view does not count.
     */
    private fun Activity.showsEmpty() = ArrayList<View>().also {
        window.decorView.findViewsWithText(it, "暂无数据", View.FIND_VIEWS_WITH_TEXT)
    }.any { it.isShown }

    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

    /** Follows the intent the screen started: checks its target and builds it. */
    private fun <T : Activity> Activity.follow(cls: Class<T>): T {
        val intent = shadowOf(this).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * rb_1 picks male, stored as gender 1; the label update is awaited before the form is used.
     */
    private fun pickMale(form: ActApplyActivity) {
        form.tap(R.id.sex)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.rb_1).performClick()
        TestBackend.waitFor { form.findViewById<TextView>(R.id.sex).text.toString() == "男" }
    }

    private fun detailButton(a: ActDetailsActivity) = a.findViewById<TextView>(R.id.btn).text.toString()

    @Test
    fun browsesTheActivitiesAndOpensADetail() {
        val act = Robolectric.buildActivity(ActActivity::class.java).setup().get()
        // The first page shows 10 of the activities.
        TestBackend.waitFor { act.list().adapter!!.itemCount == 10 }
        val first = TestBackend.store.activities[0]
        assertEquals(first.name, act.rowText(0, R.id.content))
        assertEquals(first.description, act.rowText(0, R.id.liuyan))
        assertEquals(first.active_start_time, act.rowText(0, R.id.time))
        // load-more appends the second page
        act.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
        // Two idle seconds let the load-more animation run so the second page is requested; it
        // brings the list to 12 rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        TestBackend.waitFor { act.list().adapter!!.itemCount == 12 }

        // Row 0 opens the detail of the first activity; its content reaches the WebView as loaded
        // data.
        act.list().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = act.follow(ActDetailsActivity::class.java)
        TestBackend.waitFor { detailButton(detail) == "立即报名" }
        val page = shadowOf(detail.findViewById<WebView>(R.id.webview)).lastLoadDataWithBaseURL.data
        assertTrue(page.contains(first.content))
    }

    @Test
    fun appliesFromTheDetailWhichThenShowsApplied() {
        // Built from a bare intent with id 302, so the detail loads without a list before it.
        val controller = Robolectric.buildActivity(ActDetailsActivity::class.java, Intent().putExtra("id", 302)).setup()
        val detail = controller.get()
        TestBackend.waitFor { detailButton(detail) == "立即报名" }
        detail.tap(R.id.btn)
        val form = detail.follow(ActApplyActivity::class.java)

        form.findViewById<EditText>(R.id.name).setText("张三")
        form.findViewById<EditText>(R.id.phone).setText("13900000009")
        form.tap(R.id.sex)
        // rb_2 picks female, which the server stores as gender 2, and the pick closes the dialog.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.rb_2).performClick()
        TestBackend.waitFor { form.findViewById<TextView>(R.id.sex).text.toString() == "女" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        form.tap(R.id.apply)
        TestBackend.waitFor { form.isFinishing }
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast())
        // single() also checks that exactly one application was stored.
        val ap = TestBackend.store.applies.single()
        assertEquals(listOf(302, user.id, "张三", "13900000009", 2),
            listOf(ap.active_id, ap.user_id, ap.name, ap.mobile, ap.gender))

        // Pausing and resuming the detail refreshes it, and the button then reports the
        // application.
        controller.pause().resume()
        TestBackend.waitFor { detailButton(detail) == "已报名" }
        // the form does not open again (past the button's guard against a double tap)
        Thread.sleep(1600)
        detail.tap(R.id.btn)
        assertNull(shadowOf(detail).nextStartedActivity)
    }


    @Test
    fun myActivitiesListsTheOnesApplied() {
        val act = Robolectric.buildActivity(ActActivity::class.java).setup().get()
        // The list's right button opens the user's own list, which is empty after reset.
        act.tap(R.id.right)
        val mine = act.follow(ActMyActivity::class.java)
        TestBackend.waitFor { mine.showsEmpty() }

        val api = RetrofitManager.getService()
        // Applying through the API with blockingFirst stores both before a fresh screen is built,
        // since the first one has already loaded.
        for (id in listOf(303, 305)) api.activityApply(hashMapOf<String, Any>(
            "active_id" to id, "name" to "张三", "mobile" to "13900000009", "gender" to 1)).blockingFirst()
        val again = Robolectric.buildActivity(ActMyActivity::class.java).setup().get()
        TestBackend.waitFor { again.list().adapter!!.itemCount == 2 }
        // 305, applied last, is listed first and 303 second.
        assertEquals(TestBackend.store.activities.first { it.id == 305 }.name, again.rowText(0, R.id.content))
        assertEquals(TestBackend.store.activities.first { it.id == 303 }.name, again.rowText(1, R.id.content))
        again.list().findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Tapping a row opens the detail with that activity's id.
        assertEquals(303, shadowOf(again).nextStartedActivity.getIntExtra("id", 0))
    }

    @Test
    fun anApplicationWithAMissingFieldOrADuplicateIsRefused() {
        val form = Robolectric.buildActivity(ActApplyActivity::class.java, Intent().putExtra("id", 301)).setup().get()
        // Fields are checked in order: name, then phone, then gender, each with its own toast, and
        // nothing reaches the store.
        form.tap(R.id.apply)
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast())
        form.findViewById<EditText>(R.id.name).setText("张三")
        form.tap(R.id.apply)
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast())
        form.findViewById<EditText>(R.id.phone).setText("13900000009")
        form.tap(R.id.apply)
        assertEquals("请选择性别", ShadowToast.getTextOfLatestToast())
        assertTrue(TestBackend.store.applies.isEmpty())
        // the server checks them too
        val refused = RetrofitManager.getService().activityApply(hashMapOf<String, Any>(
            "active_id" to 301, "name" to "张三", "mobile" to "13900000009", "gender" to 0)).blockingFirst()
        // Gender 0 counts as unset on the server, which answers with code 0 and the same message.
        assertEquals(0 to "请选择性别", refused.code to refused.msg)

        pickMale(form)
        form.tap(R.id.apply)
        TestBackend.waitFor { form.isFinishing }
        // the form opened again for the same activity
        val second = Robolectric.buildActivity(ActApplyActivity::class.java, Intent().putExtra("id", 301)).setup().get()
        second.findViewById<EditText>(R.id.name).setText("李四")
        second.findViewById<EditText>(R.id.phone).setText("13900000008")
        pickMale(second)
        second.tap(R.id.apply)
        TestBackend.waitFor { ShadowToast.getTextOfLatestToast() == "您已报名" }
        assertFalse(second.isFinishing)
        // Only the first application, with gender 1, was stored.
        assertEquals(listOf(1), TestBackend.store.applies.map { it.gender })
    }
}
