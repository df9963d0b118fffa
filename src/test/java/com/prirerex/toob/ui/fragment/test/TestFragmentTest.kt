/*
 * Checks the 测评 tab of MainActivity against TestBackend. It reaches the tab through the bottom
 * CommonTabLayout and reads the fragment tagged test. One long case walks from the 推荐 list through
 * the banner, the paged category entrances and their indicator, a row's fields and badges, the 最新
 * list with its paging, an empty 推荐 list, and the history button. The store is changed between
 * steps, and each reload is waited for through TestBackend.waitFor.
 */
package com.prirerex.toob.ui.fragment.test

import android.graphics.Paint
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.Store
import com.flyco.tablayout.CommonTabLayout
import com.prirerex.toob.R
import com.prirerex.toob.TestBackend
import com.prirerex.toob.texts
import com.prirerex.toob.tap
import com.prirerex.toob.ui.activity.MainActivity
import com.prirerex.toob.ui.activity.test.TestDetailsActivity
import com.prirerex.toob.ui.activity.test.TestHisActivity
import com.prirerex.toob.ui.activity.test.TestListActivity
import com.prirerex.toob.utils.MMKVUtil
import com.prirerex.toob.widget.IndicatorView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** The 测评 tab. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class TestFragmentTest {

    private val store get() = TestBackend.store

    @Before
    fun setUp() {
        TestBackend.reset()
        TestBackend.login()
        MMKVUtil.encode("SP_KEY_STATUS", true)
    }

    @Test
    fun bannerCategoriesPagedRowsAndTheirTaps() {
        // two more categories: five fill two pages of four
        for (id in 704..705) store.appraisal_categories.add(Store.Category().apply { this.id = id; name = "分类$id" })
        // The two categories are added before the activity is built, so the tab loads all five.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = main.findViewById<CommonTabLayout>(R.id.tab_layout)
        (tabs.getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        // Runs the tab switch at once so the fragment's view exists for the lookup below.
        main.supportFragmentManager.executePendingTransactions()
        val view = main.supportFragmentManager.findFragmentByTag("test")!!.requireView()
        val list = view.findViewById<RecyclerView>(R.id.recycler)
        // Keeps only the texts that are test names, so headings, prices and badges do not affect
        // the compared order.
        val names = { list.texts().filter { t -> store.appraisals.any { it.name == t } } }
        // 推荐: the recommended tests
        val recommended = store.appraisals.filter { it.is_recommend == 1 }
        // 推荐 must list the tests with is_recommend 1, in store order.
        TestBackend.waitFor { names() == recommended.map { it.name } }

        val banner = view.findViewById<Banner>(R.id.banner)
        val bannerPager = (0 until banner.childCount).map { banner.getChildAt(it) }.first { it is ViewPager } as ViewPager
        assertEquals(store.appraisal_banners.size, bannerPager.adapter!!.count)
        val cats = store.appraisal_categories.map { it.name }
        val pager = view.findViewById<ViewPager>(R.id.entranceViewPager)
        // Five categories at four per page make 2 pages: four names, then the fifth.
        assertEquals(2, pager.adapter!!.count)
        assertEquals(cats.take(4), pager.getChildAt(0).texts())
        assertEquals(cats.drop(4), pager.getChildAt(1).texts())
        val dots = view.findViewById<IndicatorView>(R.id.entranceIndicatorView)
        // count and current are private fields of IndicatorView, read by reflection. Moving the
        // pager to page 1 must move current to 1.
        assertEquals(2, IndicatorView::class.java.getDeclaredField("count").apply { isAccessible = true }.get(dots))
        pager.currentItem = 1
        assertEquals(1, IndicatorView::class.java.getDeclaredField("current").apply { isAccessible = true }.get(dots))
        // a tap on the second page opens the fifth category
        TestBackend.waitFor { pager.getChildAt(1).texts().contains(cats[4]) }
        pager.getChildAt(1).tap(cats[4])
        val category = shadowOf(main).nextStartedActivity
        assertEquals(TestListActivity::class.java.name, category.component!!.className)
        // cats[4] is the category with id 705, and its id and name go to TestListActivity.
        assertEquals(705, category.getIntExtra("id", 0))
        assertEquals(cats[4], category.getStringExtra("title"))

        // a row: price, struck original price, count, badges
        val mbti = recommended[1]
        // The row is found by the test's name among the laid-out children.
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { it.texts().contains(mbti.name) }
        // Expected texts in order are name, description, currency sign, price, original price with
        // the sign, and count, with the two badge texts filtered out.
        assertEquals(listOf(mbti.name, mbti.des, "￥", mbti.price, "￥" + mbti.original_price, "${mbti.appraisal_amount}人已测"),
            row.texts().filter { it != "小编推荐" && it != "限时抢购" })
        // The original price is drawn struck through.
        assertTrue(row.findViewById<TextView>(R.id.tv_original_price).paint.flags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(R.id.im_xiaobian, R.id.im_xianshi).map { row.findViewById<View>(it).visibility })
        val free = (0 until list.childCount).map { list.getChildAt(it) }.first { it.texts().contains(recommended[0].name) }
        // On the row of recommended[0], im_xianshi is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, free.findViewById<View>(R.id.im_xianshi).visibility)
        row.performClick()
        val details = shadowOf(main).nextStartedActivity
        assertEquals(TestDetailsActivity::class.java.name, details.component!!.className)
        assertEquals(mbti.id, details.getIntExtra("id", 0))
        assertEquals(mbti.name, details.getStringExtra("title"))

        // 最新: all tests, newest first, ten a page
        view.findViewById<View>(R.id.rb_2).performClick()
        // Newest first by createtime; the first page holds ten and a load-more brings the rest.
        val newest = store.appraisals.sortedByDescending { it.createtime }.map { it.name }
        TestBackend.waitFor { names() == newest.take(10) }
        val layout = view.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        assertTrue(layout.autoLoadMore())
        // Two seconds of main-looper time are run after the load-more before waiting for the full
        // list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        TestBackend.waitFor { names() == newest }

        // an empty first page hides the list heading
        store.appraisals.forEach { it.is_recommend = 0 }
        // rb_1 reloads 推荐, which is now empty after is_recommend was cleared.
        view.findViewById<View>(R.id.rb_1).performClick()
        TestBackend.waitFor { list.adapter!!.itemCount == 0 }
        // With no rows, headLay is GONE.
        assertEquals(View.GONE, view.findViewById<View>(R.id.headLay).visibility)

        view.findViewById<View>(R.id.right_msg).performClick()
        // right_msg opens TestHisActivity.
        assertEquals(TestHisActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
