/*
 * Tests for the 锦囊 question screens: the KitActivity list with its banner, category tags, sort
 * radios and search, asking in KitApplyActivity, the recently viewed list in KitLateActivity, and
 * the user's own questions in KitMyActivity. setUp resets the backend and logs the default user in
 * before every test. Screens are chained by reading the next started intent from the shadow and
 * building that activity with follow(), because Robolectric does not launch started activities by
 * itself. Most checks compare row ids against seeded store questions, so changes to the seed data
 * affect them.
 */
package com.prirerex.toob.ui.activity.home

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.prirerex.toob.R
import com.prirerex.toob.TestBackend
import com.prirerex.toob.bean.QuesListBean
import com.prirerex.toob.net.RetrofitManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** 锦囊: browse / filter / search, ask, recently viewed, my questions. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class KitActivityTest {

    /**
     * A getter, so it always reads the store created by the latest reset.
     */
    private val store get() = TestBackend.store

    @Before
    fun setUp() {
        TestBackend.reset()
        // The default login is the user later checked as user_id 1 and as the owner of the
        // recently viewed list.
        TestBackend.login()
    }

    /**
     * first throws if the seed has no question with this id.
     */
    private fun q(id: Int) = store.questions.first { it.id == id }

    private fun Activity.list() = findViewById<RecyclerView>(R.id.recycler)

    @Suppress("UNCHECKED_CAST")
    private fun Activity.ids() = (list().adapter as BaseQuickAdapter<QuesListBean.DataBean, *>).data.map { it.id }

    /**
     * findViewHolderForAdapterPosition gives null for positions that are not bound, and the !!
     * then fails. The tall screen qualifier keeps the checked rows bound.
     */
    private fun Activity.row(pos: Int, id: Int) = list().findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<TextView>(id)

    /**
     * Lists laid-out tag item views, in order.
     */
    private fun Activity.tags() = findViewById<RecyclerView>(R.id.tipRecycler).let { r ->
        (0 until r.childCount).map { r.getChildAt(it) }
    }

    /**
     * Looked up inside a tag item view, so this rb_1 is the tag's label, not the sort radio of the
     * same id on the activity.
     */
    private fun View.label() = findViewById<TextView>(R.id.rb_1)

    private fun Activity.showsEmpty() = ArrayList<View>().also {
        // findViewsWithText matches on contained text; the result counts only if a match is
        // actually visible.
        window.decorView.findViewsWithText(it, "暂无数据", View.FIND_VIEWS_WITH_TEXT)
    }.any { it.isShown }

    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

    /** Taps a row, past the adapter's repeat-click guard. */
    private fun Activity.tapRow(pos: Int) {
        // Advancing the main looper clock by one second means the next tap is not dropped as a
        // repeat of an earlier one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        list().findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
    }

    private fun <T : Activity> Activity.follow(cls: Class<T>): T {
        // nextStartedActivity removes the intent from the shadow's queue, so each started screen
        // can be followed only once.
        val intent = shadowOf(this).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * Waits until both the question list and the tag row are filled, since the tests use both
     * right away.
     */
    private fun openKit() = Robolectric.buildActivity(KitActivity::class.java).setup().get().also { kit ->
        TestBackend.waitFor { kit.ids().isNotEmpty() && kit.tags().isNotEmpty() }
    }

    /**
     * Building the detail screen is what makes the server count the view and record it in the
     * user's recently viewed list. The wait ends once the title has loaded.
     */
    private fun openDetail(id: Int) = Robolectric.buildActivity(KitDetailsActivity::class.java, Intent().putExtra("id", id))
        .setup().get().also { d -> TestBackend.waitFor { d.findViewById<TextView>(R.id.des).text.toString() == q(id).title } }

    private fun search(kit: Activity, text: String) {
        // The search action on the editor sends the query; an empty text drops the keyword.
        kit.findViewById<EditText>(R.id.search_title).apply { setText(text) }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    @Test
    fun browsesBannerTagsAndPagedAnsweredQuestionsAndOpensTheOtherScreens() {
        val kit = openKit()
        val banner = kit.findViewById<Banner>(R.id.banner)
        // Banner holds its ViewPager as a direct child; the first child that is a ViewPager is
        // used.
        val pager = (0 until banner.childCount).map { banner.getChildAt(it) }.first { it is ViewPager } as ViewPager
        // One page per seeded banner.
        assertEquals(store.question_banners.size, pager.adapter!!.count)
        // The four tag labels appear in the order the server returns them.
        assertEquals(listOf("事业发展", "情感婚姻", "健康养生", "子女教育"), kit.tags().map { it.label().text.toString() })
        // answered questions only, newest first, 10 a page
        assertEquals(listOf(615, 614, 613, 611, 610, 609, 607, 606, 605, 603), kit.ids())
        assertEquals(q(615).title, kit.row(0, R.id.liuyan).text.toString())
        // The teacher name and the label are joined with two spaces.
        assertEquals("陈静远  锦囊", kit.row(0, R.id.per).text.toString())
        assertEquals("200人查看", kit.row(0, R.id.click).text.toString())
        assertEquals("孙悦", kit.row(0, R.id.username).text.toString())
        // An anonymous question shows the placeholder name instead of the asker.
        assertEquals("匿名用户", kit.row(1, R.id.username).text.toString())

        val layout = kit.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // There are 12 answered questions, so the second page adds only the last two.
        assertTrue(layout.autoLoadMore())
        TestBackend.waitFor { kit.ids().size == 12 }
        assertEquals(listOf(602, 601), kit.ids().drop(10))

        // Opening a row passes that question's id, here 615.
        kit.tapRow(0)
        assertEquals(615, shadowOf(kit).nextStartedActivity.getIntExtra("id", 0))
        kit.tap(R.id.addQuestion)
        assertEquals(KitApplyActivity::class.java.name, shadowOf(kit).nextStartedActivity.component!!.className)
        kit.tap(R.id.right)
        assertEquals(KitLateActivity::class.java.name, shadowOf(kit).nextStartedActivity.component!!.className)
    }

    @Test
    fun theCategoryTagSortRadiosAndSearchFilterTheList() {
        val kit = openKit()
        // Raising 601's view count above the seed values makes it first once rb_2 sorts by views.
        // Sorting doesn't filter, so the page still holds 10 rows.
        q(601).view = 999
        kit.tap(R.id.rb_2)
        TestBackend.waitFor { kit.ids().first() == 601 }
        assertEquals(10, kit.ids().size)

        // The fourth tag narrows the list to its category: 615, 614 and 613. The selected tag's
        // label turns white.
        kit.tags()[3].performClick()
        TestBackend.waitFor { kit.ids() == listOf(615, 614, 613) }
        assertEquals(kit.getColor(R.color.color_white), kit.tags()[3].label().currentTextColor)

        // The keyword combines with the selected tag, leaving only 615.
        search(kit, "阅读")
        TestBackend.waitFor { kit.ids() == listOf(615) }
        search(kit, "婆媳")
        // A keyword with no match shows the empty view.
        TestBackend.waitFor { kit.showsEmpty() }
        // an empty box drops the search, the tag still holds
        search(kit, "")
        TestBackend.waitFor { !kit.showsEmpty() && kit.ids() == listOf(615, 614, 613) }
        // rb_1 restores the default order. Checking row 2's text proves the views were rebound,
        // not just the data.
        kit.tap(R.id.rb_1)
        TestBackend.waitFor { kit.ids() == listOf(615, 614, 613) && kit.row(2, R.id.liuyan).text == q(613).title }
    }

    @Test
    fun asksAnAnonymousQuestionStoredForThisUser() {
        val kit = openKit()
        kit.tap(R.id.addQuestion)
        val ask = kit.follow(KitApplyActivity::class.java)
        // The ask screen loads the same four category tags.
        TestBackend.waitFor { ask.tags().size == 4 }
        ask.findViewById<EditText>(R.id.content).setText("晚上总做梦正常吗？")
        ask.findViewById<EditText>(R.id.content2).setText("最近一个月几乎每晚都做梦。")
        // The third tag is category 503, as the stored question shows below.
        ask.tags()[2].performClick()
        // The checkbox marks the question as anonymous, which is stored as is_anonymity 1.
        ask.findViewById<CheckBox>(R.id.checkBox).performClick()
        ask.tap(R.id.commit)
        // The screen finishes only after the server accepts the question.
        TestBackend.waitFor { ask.isFinishing }
        assertEquals("提问成功，请等待导师解答", ShadowToast.getTextOfLatestToast())
        val mine = store.questions.last()
        // A new question is stored with check 0, owned by the logged-in user.
        assertEquals(listOf<Any>(1, 503, "晚上总做梦正常吗？", "最近一个月几乎每晚都做梦。", 1, 0),
            listOf(mine.user_id, mine.question_category_id, mine.title, mine.des, mine.is_anonymity, mine.check))

        // The ask screen's top-right button opens the user's own questions.
        ask.tap(R.id.right)
        assertEquals(KitMyActivity::class.java.name, shadowOf(ask).nextStartedActivity.component!!.className)
    }

    @Test
    fun anAskWithAMissingFieldIsRefused() {
        val ask = Robolectric.buildActivity(KitApplyActivity::class.java).setup().get()
        TestBackend.waitFor { ask.tags().size == 4 }
        // Each tap stops at the first missing field in a fixed order (title, description, type),
        // giving one toast per tap.
        ask.tap(R.id.commit)
        assertEquals("请输入问题标题", ShadowToast.getTextOfLatestToast())
        ask.findViewById<EditText>(R.id.content).setText("标题")
        ask.tap(R.id.commit)
        assertEquals("请输入详细描述", ShadowToast.getTextOfLatestToast())
        ask.findViewById<EditText>(R.id.content2).setText("描述")
        ask.tap(R.id.commit)
        assertEquals("请选择问题类型", ShadowToast.getTextOfLatestToast())
        // Running any posted work shows that nothing finishes the screen later.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(ask.isFinishing)
        // The seed holds 16 questions; none was added.
        assertEquals(16, store.questions.size)
        // the server refuses it too
        val refused = RetrofitManager.getService().addQuestions(hashMapOf<String, Any>(
            "title" to "标题", "des" to "描述", "question_category_id" to 0, "is_anonymity" to 0)).blockingFirst()
        // The server also refuses category 0, with code 0 and the same message the screen shows.
        assertEquals(0 to "请选择问题类型", refused.code to refused.msg)
        assertEquals(16, store.questions.size)
    }

    @Test
    fun recentlyViewedListsTheOpenedQuestionsNewestFirst() {
        val kit = openKit()
        kit.tap(R.id.right)
        val none = kit.follow(KitLateActivity::class.java)
        // Before any detail has been opened, the recently viewed list is empty.
        TestBackend.waitFor { none.showsEmpty() }
        openDetail(607)
        openDetail(614)
        kit.tap(R.id.right)
        val late = kit.follow(KitLateActivity::class.java)
        // Newest first: 614 was opened after 607.
        TestBackend.waitFor { late.ids() == listOf(614, 607) }
        assertEquals("匿名用户", late.row(0, R.id.username).text.toString())
        assertEquals("周世安  锦囊", late.row(1, R.id.per).text.toString())
        assertEquals("97人查看", late.row(1, R.id.click).text.toString())
    }

    @Test
    fun reopeningAQuestionMovesItToTheFrontWithoutRepeats() {
        openDetail(603)
        openDetail(605)
        // Opening 603 again moves it to the front without adding a second entry.
        openDetail(603)
        val controller = Robolectric.buildActivity(KitLateActivity::class.java).setup()
        val late = controller.get()
        TestBackend.waitFor { late.ids() == listOf(603, 605) }
        // Row 1 is 605. Following the intent builds its detail screen, which records 605 as the
        // latest view.
        late.tapRow(1)
        late.follow(KitDetailsActivity::class.java)
        // Resuming reloads the list, so 605 now leads, and the store's own list has the same
        // order.
        controller.pause().resume()
        TestBackend.waitFor { late.ids() == listOf(605, 603) }
        assertEquals(listOf(605, 603), store.userByMobile("13800000001").recent_questions)
    }

    @Test
    fun myQuestionsListThisUsersQuestionsAnsweredOrNot() {
        // Replaces the default login with a user whose questions are 615, 608 and 604.
        TestBackend.login("13800000005")
        // The user's own questions are reached through the ask screen's top-right button.
        val ask = Robolectric.buildActivity(KitApplyActivity::class.java).setup().get()
        ask.tap(R.id.right)
        val mine = ask.follow(KitMyActivity::class.java)
        TestBackend.waitFor { mine.ids() == listOf(615, 608, 604) }
        // the asker reads the whole answer
        assertEquals(q(615).know_how, mine.row(0, R.id.hot).text.toString())
        assertEquals("匿名用户", mine.row(1, R.id.username).text.toString())
        assertEquals("孙悦", mine.row(2, R.id.username).text.toString())
        // Question 604 is not in the answered list above, and its teacher line is hidden.
        assertEquals(View.GONE, mine.row(2, R.id.per).visibility)
        mine.tapRow(2)
        assertEquals(604, shadowOf(mine).nextStartedActivity.getIntExtra("id", 0))
    }
}
