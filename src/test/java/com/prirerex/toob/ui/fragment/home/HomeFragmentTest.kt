/*
 * Drives the home tab of MainActivity with Robolectric and the TestBackend store. setUp resets,
 * logs in and writes SP_KEY_STATUS to MMKV before any activity exists. open() builds MainActivity
 * and waits until the 推荐 page shows 专属课堂, which marks that page as loaded. The helpers read the
 * current page, find the row or the visible category page that holds a text, and pop started
 * intents one at a time. Expected values come from the store, through names(section), rather than
 * being fixed in the test. The cases cover header tabs, sections and their taps, paging, notices,
 * category pages and the error view.
 */
package com.prirerex.toob.ui.fragment.home

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.Store
import com.flyco.tablayout.SlidingTabLayout
import com.prirerex.toob.R
import com.prirerex.toob.TestBackend
import com.prirerex.toob.viewTree
import com.prirerex.toob.texts
import com.prirerex.toob.tap
import com.prirerex.toob.pull
import com.prirerex.toob.ui.activity.H5UrlActivity
import com.prirerex.toob.ui.activity.MainActivity
import com.prirerex.toob.ui.activity.SearchActivity
import com.prirerex.toob.ui.activity.home.AVideoDetailsActivity
import com.prirerex.toob.ui.activity.home.ActActivity
import com.prirerex.toob.ui.activity.home.CourseListActivity
import com.prirerex.toob.ui.activity.home.KitActivity
import com.prirerex.toob.ui.activity.home.MsgActivity
import com.prirerex.toob.ui.activity.home.SignInActivity
import com.prirerex.toob.ui.activity.home.TeacherActivity
import com.prirerex.toob.utils.MMKVUtil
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

/** Home tab: header tabs, 推荐 page, notices, category pages. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class HomeFragmentTest {

    /**
     * Set only by open(), so every helper that reads it must run after open().
     */
    private lateinit var main: MainActivity
    private val store get() = TestBackend.store

    @Before
    fun setUp() {
        TestBackend.reset()
        TestBackend.login()
        // Written before MainActivity is built in open(), so the activity sees it when it is
        // created.
        MMKVUtil.encode("SP_KEY_STATUS", true)
    }

    private fun open() {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The safe calls allow the recycler to be missing while the activity still loads. The wait
        // ends only once 专属课堂 is among its texts.
        TestBackend.waitFor { main.findViewById<View?>(R.id.recycler)?.texts()?.contains("专属课堂") == true }
    }

    /**
     * Looked up again on each call and returns the first view with id recycler in the activity,
     * which is the 推荐 page's list while the home tab shows it.
     */
    private fun page(): View = main.findViewById(R.id.recycler)

    /** The category page in view; the home tab holds its pages. */
    private fun shownCategoryPage() = (main.supportFragmentManager.findFragmentByTag("home") as HomeFragment)
        .childFragmentManager.fragments.filterIsInstance<Home2Fragment>().first { @Suppress("DEPRECATION") it.userVisibleHint }

    /** The 推荐 page's row (one vlayout section) that shows this text. */
    private fun row(text: String): View =
        (page() as ViewGroup).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) }.first { it.texts().contains(text) } }

    /**
     * nextStartedActivity removes the intent from Robolectric's queue, so each call consumes one
     * start and returns null when there is none.
     */
    private fun started(): Intent = shadowOf(main).nextStartedActivity

    /**
     * The default argument is evaluated at call time, so leaving out intent consumes the next
     * started activity. A missing id extra reads as 0.
     */
    private fun assertOpens(cls: Class<*>, id: Int, intent: Intent = started()) {
        assertEquals(cls.name, intent.component!!.className)
        assertEquals(id, intent.getIntExtra("id", 0))
    }

    /** Names of the courses of a category (with its children) or of a home section (-1..-4), in seed order. */
    private fun names(section: Int) = store.courses.filter { c ->
        when (section) {
            -1 -> c.excellent == 1
            -2 -> c.is_new == 1
            -3 -> c.classic == 1
            -4 -> c.free == 1
            else -> c.video_category_id == section || store.categories.any { it.id == c.video_category_id && it.pid == section }
        }
    }.map { it.name }

    @Test
    fun headerBuildsOneTabPerTopCategoryAndOpensSearchAndMessages() {
        open()
        val tabs = main.findViewById<SlidingTabLayout>(R.id.sliding_tabs)
        // Expected tabs are 推荐 followed by every top-level category (pid 0) in store order.
        val expected = listOf("推荐") + store.categories.filter { it.pid == 0 }.map { it.name }
        assertEquals(expected, (0 until tabs.tabCount).map { tabs.getTitleView(it).text.toString() })

        main.findViewById<View>(R.id.search_lay).performClick()
        val search = started()
        assertEquals(SearchActivity::class.java.name, search.component!!.className)
        // The default of -1 makes a missing type extra fail instead of passing as 0.
        assertEquals(0, search.getIntExtra("type", -1))
        main.findViewById<View>(R.id.right_msg).performClick()
        assertEquals(MsgActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun recommendationsShowEverySectionAndTheirTapsOpenTheirScreens() {
        open()
        val text = page().texts()
        for (n in store.nav_cate_list) assertTrue(n.name, text.contains(n.name))
        // Only the first two names of each section are checked, in any order, against the texts of
        // the whole page.
        for (section in -1 downTo -4) {
            val shown = names(section).take(2)
            assertTrue("$section $shown", text.containsAll(shown))
        }
        // banner pages = the seeded banners; a tap opens the banner's course
        val banner = main.findViewById<Banner>(R.id.banner_view)
        // The Banner's pager is found by type among its direct children, and its page count must
        // equal the number of seeded banners.
        val pager = (0 until banner.childCount).map { banner.getChildAt(it) }.first { it is ViewPager } as ViewPager
        assertEquals(store.banners.size, pager.adapter!!.count)
        pager.getChildAt(0).performClick()
        assertOpens(AVideoDetailsActivity::class.java, store.banners[0].video_subject_id)

        // Maps a name to the id of the first course with that name, so names are assumed distinct
        // in the seed.
        val courseOf = { n: String -> store.courses.first { it.name == n }.id }
        for (section in -1 downTo -4) {
            val first = names(section)[0]
            // Tapping the first course name of each section must open that course's video detail.
            page().tap(first)
            assertOpens(AVideoDetailsActivity::class.java, courseOf(first))
        }
        // Each section heading's more_tv opens CourseListActivity with the section's negative id
        // as id and the heading as title.
        val titles = mapOf(-1 to "太乙优讲", -2 to "每日推荐", -3 to "精品课程", -4 to "专属课堂")
        for ((id, title) in titles) {
            row(title).findViewById<View>(R.id.more_tv).performClick()
            val more = started()
            assertOpens(CourseListActivity::class.java, id, more)
            assertEquals(title, more.getStringExtra("title"))
        }
        // The nav entries map by index to these screens, so the order of nav_cate_list must match
        // this list.
        val menu = listOf(SignInActivity::class.java, ActActivity::class.java, KitActivity::class.java, TeacherActivity::class.java)
        store.nav_cate_list.forEachIndexed { i, n ->
            page().tap(n.name)
            assertEquals(menu[i].name, started().component!!.className)
        }
    }

    @Test
    fun freeListLoadsMorePagesUntilTheLastAndRefreshStartsOver() {
        // Every course is marked free before open(), so the first load already pages.
        store.courses.forEach { it.free = 1 } // 30 free courses: 3 pages of 10
        open()
        val layout = main.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        val free = { row("专属课堂").findViewById<RecyclerView>(R.id.recycler).adapter!!.itemCount }
        TestBackend.waitFor { free() == 10 }
        // The test expects each load-more to be accepted while pages remain, and a third one after
        // 30 items to be refused.
        assertTrue(pull(layout) { it.autoLoadMore() })
        TestBackend.waitFor { free() == 20 }
        assertTrue(pull(layout) { it.autoLoadMore() })
        TestBackend.waitFor { free() == 30 }
        assertTrue(row("专属课堂").texts().contains(store.courses.last().name))
        assertFalse(pull(layout) { it.autoLoadMore() })

        // A rename in the store shows up only if the refresh fetches again. The count dropping
        // back to 10 and then paging to 20 shows that refresh restarts from the first page.
        store.courses[0].name = "刷新后的课程"
        assertTrue(pull(layout) { it.autoRefresh() })
        TestBackend.waitFor { page().texts().contains("刷新后的课程") }
        TestBackend.waitFor { free() == 10 }
        assertTrue(pull(layout) { it.autoLoadMore() })
        TestBackend.waitFor { free() == 20 }
    }

    @Test
    fun noticeOpensItsContentInTheH5Page() {
        open()
        // The second notice is used, so the tap must pick the right item rather than the first.
        val notice = store.notices[1]
        row("公告").tap(notice.name)
        val intent = started()
        assertEquals(H5UrlActivity::class.java.name, intent.component!!.className)
        // The H5 page gets type 0, the title 公告详情 and the notice body as content.
        assertEquals(0, intent.getIntExtra("type", -1))
        assertEquals("公告详情", intent.getStringExtra("title"))
        assertEquals(notice.content, intent.getStringExtra("content"))

        // The captured intent is replayed into a real H5UrlActivity to check it renders content
        // through loadDataWithBaseURL.
        val h5 = Robolectric.buildActivity(H5UrlActivity::class.java, intent).setup().get()
        assertEquals("公告详情", h5.mTopBar.titleView!!.text.toString())
        val loaded = shadowOf(h5.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL
        assertTrue(loaded.data.contains(notice.content))
    }

    @Test
    fun categoryTabShowsBannerSubCategoriesAndAPagedCourseGrid() {
        // two more children: five sub-categories fill two pages of four
        for (id in 14..15) store.categories.add(Store.Category().apply { this.id = id; pid = 1; name = "子类$id" })
        // The two extra children are added before open(), so the category page is built with them.
        open()
        val tabs = main.findViewById<SlidingTabLayout>(R.id.sliding_tabs)
        (tabs.getTitleView(1).parent as View).performClick()
        // Resolved only after the tab click, since it needs a page marked visible.
        val view = shownCategoryPage().requireView()
        val grid = view.findViewById<RecyclerView>(R.id.recycler)
        // Waiting for grid items means the page's data has arrived before the banner and entrance
        // checks run.
        TestBackend.waitFor { grid.adapter!!.itemCount > 0 }

        val banner = view.findViewById<Banner>(R.id.banner)
        val bannerPager = (0 until banner.childCount).map { banner.getChildAt(it) }.first { it is ViewPager } as ViewPager
        // Banner pages must equal the banner_list of category 1, the category behind tab 1.
        assertEquals(store.categories.first { it.id == 1 }.banner_list.size, bannerPager.adapter!!.count)

        val children = store.categories.filter { it.pid == 1 }
        val entrances = view.findViewById<ViewPager>(R.id.entranceViewPager)
        // Five sub-categories at four per page make 2 pages, and the first page shows exactly the
        // first four names.
        assertEquals(2, entrances.adapter!!.count)
        val firstPage = entrances.getChildAt(0)
        assertEquals(children.take(4).map { it.name }, firstPage.texts())
        firstPage.tap(children[1].name)
        val list = started()
        assertOpens(CourseListActivity::class.java, children[1].id, list)
        assertEquals(children[1].name, list.getStringExtra("title"))

        // names(1) counts courses of category 1 and of its children: 12 in all, so 10 show on the
        // first page, 2 arrive after one load-more and a further load-more is refused.
        val courses = names(1)
        assertEquals(12, courses.size)
        assertTrue(grid.texts().containsAll(courses.take(2)))
        assertEquals(10, grid.adapter!!.itemCount)
        val layout = view.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        assertTrue(pull(layout) { it.autoLoadMore() })
        TestBackend.waitFor { grid.adapter!!.itemCount == 12 }
        assertFalse(pull(layout) { it.autoLoadMore() })

        // Tapping a grid course opens its video detail, looked up by name.
        grid.tap(courses[1])
        assertOpens(AVideoDetailsActivity::class.java, store.courses.first { it.name == courses[1] }.id)
    }

    @Test
    fun aServiceErrorShowsTheErrorViewAndItsRetryReloads() {
        // open() runs before the removal, so the header is built with category 2 as tab 2.
        open()
        // the second category is gone from the server when its tab is opened
        val gone = store.categories.first { it.id == 2 }
        // Removing category 2 makes the service fail when the tab's page requests it.
        store.categories.remove(gone)
        val tabs = main.findViewById<SlidingTabLayout>(R.id.sliding_tabs)
        (tabs.getTitleView(2).parent as View).performClick()
        val view = shownCategoryPage().requireView()
        // Scans the whole page tree for a shown TextView with the retry text.
        val error = { viewTree(view).any { it is TextView && it.text == "加载失败，点击重试" && it.isShown } }
        TestBackend.waitFor { error() }
        // While the error shows, the refresh layout is hidden.
        assertFalse(view.findViewById<View>(R.id.refreshLayout).isShown)

        // The category is put back before the retry, so the retry can succeed.
        store.categories.add(gone)
        view.tap("加载失败，点击重试")
        TestBackend.waitFor { view.findViewById<View>(R.id.refreshLayout).isShown }
        assertFalse(error())
        // After the retry, the grid shows the first course of category 2.
        TestBackend.waitFor { view.findViewById<View>(R.id.recycler).texts().contains(names(2)[0]) }
    }
}
