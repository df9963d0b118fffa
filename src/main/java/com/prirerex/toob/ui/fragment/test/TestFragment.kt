/*
 * Shows an appraisal home screen: a banner, a paged grid of category entrances and a paged topic
 * list that a two-button radio group filters. lazyLoad shows the loading state and starts two
 * independent requests: appraisalIndex fills the banner and entrance pager, and loadData fetches
 * one page of topics using type and the shared page counter CURRENT_PAGE. Pull-to-refresh resets
 * the counter to 1 and reruns both requests, load-more advances it and reruns only loadData, and a
 * radio change sets type and reloads page 1. initView must run before lazyLoad, because it assigns
 * loadsir, which lazyLoad and the loadData callbacks use.
 */
package com.prirerex.toob.ui.fragment.test

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.prirerex.toob.R
import com.prirerex.toob.getCommonMap
import com.prirerex.toob.showToast
import com.prirerex.toob.base.BaseFragment
import com.prirerex.toob.bean.AppraisalIndexBean
import com.prirerex.toob.bean.AppraisalTopicListBean
import com.prirerex.toob.bean.HomeCateBean
import com.prirerex.toob.ext.LoadServiceInit
import com.prirerex.toob.net.ApiServerResponse
import com.prirerex.toob.net.BaseResponse
import com.prirerex.toob.net.RetrofitObserver
import com.prirerex.toob.net.exception.ExceptionHandle
import com.prirerex.toob.net.loadCallBack.ErrorCallback
import com.prirerex.toob.net.loadCallBack.LoadingCallback
import com.prirerex.toob.ui.activity.test.TestDetailsActivity
import com.prirerex.toob.ui.activity.test.TestHisActivity
import com.prirerex.toob.ui.activity.test.TestListActivity
import com.prirerex.toob.ui.adapter.test.CMenuHeaderAdapter
import com.prirerex.toob.ui.adapter.test.CommonViewPagerAdapter
import com.prirerex.toob.ui.adapter.test.ShopListAdapter
import com.prirerex.toob.utils.BannerImageLoader
import com.prirerex.toob.utils.ScreenUtil
import com.prirerex.toob.widget.IndicatorView
import com.kingja.loadsir.core.LoadService
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.youth.banner.Banner
import com.youth.banner.BannerConfig
import com.youth.banner.Transformer
import com.zj.singclick.SingleClick

import kotlin.math.ceil

/**
 * 首页鉴定
 */
class TestFragment : BaseFragment(), View.OnClickListener,
    RadioGroup.OnCheckedChangeListener {

    companion object {
        /**
         * Creates the fragment with an empty argument bundle.
         */
        fun getInstance(title: String): TestFragment {
            val fragment = TestFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    /**
     * Assigned in initView around the refresh layout. It switches between the loading, error and
     * success views, and its retry action calls lazyLoad.
     */
    private lateinit var loadsir: LoadService<Any>

    /**
     * The only backing list for the topic list. mAdapter is built on this same instance, and
     * loadData clears or appends to it before passing it back to setList.
     */
    private var baseList = arrayListOf<AppraisalTopicListBean.DataBean>()

    /**
     * Lazy, so the adapter is created on first use in initView, already bound to baseList.
     */
    private val mAdapter: ShopListAdapter by lazy { ShopListAdapter(baseList) }
    /**
     * Sent as the "type" request parameter. It starts at 1, and onCheckedChanged sets it to 1 or
     * 2.
     */
    private var type: Int = 1
    /**
     * Entrances per pager page. It is also used to turn a position within a page into an index in
     * the full entrance list.
     */
    private val HOME_ENTRANCE_PAGE_SIZE = 4

    /**
     * Only loadData's callbacks replace the loading view, with showSuccess or the error view.
     * appraisalIndex never changes the load state.
     */
    override fun lazyLoad() {
        loadsir.showCallback(LoadingCallback::class.java)
        appraisalIndex()
        loadData()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_test
    }

    override fun initView() {

        // Sizes real_lib_lay to the status bar height.
        requireView().findViewById<RelativeLayout>(R.id.real_lib_lay).layoutParams.height =
            QMUIStatusBarHelper.getStatusbarHeight(context)

        requireView().findViewById<RadioGroup>(R.id.radioGroup).setOnCheckedChangeListener(this)

        // The retry action does not reset CURRENT_PAGE, so it refetches whatever page is current.
        loadsir = LoadServiceInit(requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)) {
            lazyLoad()
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            // Resetting to 1 before loadData makes its success branch clear baseList instead of
            // appending to it.
            CURRENT_PAGE = 1
            appraisalIndex()
            loadData()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            // The counter is advanced before the request, so the response is appended to the
            // existing items.
            CURRENT_PAGE++
            loadData()
        }

        requireView().findViewById<RecyclerView>(R.id.recycler).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.recycler).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager =
            LinearLayoutManager(requireView().findViewById<RecyclerView>(R.id.recycler).context)
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = mAdapter
        // Opens the detail screen, passing the topic's id and name under the keys "id" and
        // "title".
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as AppraisalTopicListBean.DataBean
            val bundle = Bundle()
            bundle.putInt(
                "id",
                item.id
            )
            bundle.putString(
                "title",
                item.name
            )
            startActivity(
                Intent(
                    context,
                    TestDetailsActivity::class.java
                ).putExtras(
                    bundle
                )
            )
        }

        requireView().findViewById<TextView>(R.id.right_msg).setOnClickListener(
            this
        )

    }

    /**
     * Collects each banner's path; a null path throws at path!!. The banner is configured with a
     * centred circle indicator and autoplay with a 3000 ms delay. start() comes last, so it runs
     * with the full configuration.
     */
    private fun initBanner(bannerList: List<AppraisalIndexBean.BannerListBean>) {
        val images = ArrayList<String>()
        bannerList.forEach {
            images.add(it.path!!)
        }
        requireView().findViewById<Banner>(R.id.banner)
            .setOnBannerListener { }
        requireView().findViewById<Banner>(R.id.banner).setBannerStyle(BannerConfig.CIRCLE_INDICATOR)
        requireView().findViewById<Banner>(R.id.banner).setImageLoader(
            BannerImageLoader()
        )
        requireView().findViewById<Banner>(R.id.banner).setImages(images)
        requireView().findViewById<Banner>(R.id.banner)
            .setBannerAnimation(Transformer.Default)
        requireView().findViewById<Banner>(R.id.banner).isAutoPlay(true)
        requireView().findViewById<Banner>(R.id.banner).setDelayTime(
            3000
        )
        requireView().findViewById<Banner>(R.id.banner).setIndicatorGravity(BannerConfig.CENTER)
        requireView().findViewById<Banner>(R.id.banner).start()
    }

    /**
     * Runs only when called. The banner is set up only if banner_list is non-empty, and an empty
     * category list hides the entrance layout. Service errors show the response message as a
     * toast.
     */
    private fun appraisalIndex() {
        ApiServerResponse.getInstence().appraisalIndex(
            getCommonMap(context!!),
            object : RetrofitObserver<BaseResponse<AppraisalIndexBean>>(this) {
                override fun onSuccess(response: BaseResponse<AppraisalIndexBean>) {
                    if (response.data.banner_list!!.isNotEmpty()) {
                        initBanner(response.data.banner_list!!)
                    }
                    if (response.data.appraisal_category_list!!.isNotEmpty()) {
                        requireView().findViewById<LinearLayout>(R.id.homeEntranceLayout)
                            .visibility = View.VISIBLE
                        initHeader(response.data.appraisal_category_list!!)
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.homeEntranceLayout)
                            .visibility = View.GONE
                    }
                }

                override fun onServiceError(response: BaseResponse<AppraisalIndexBean>) {
                    showToast(this@TestFragment, response.msg)
                }

                override fun onNetError(e: Throwable) {
                    ExceptionHandle.handleException(e)
                }

            }
        )
    }

    /**
     * Adds type and page to the common parameter map, so each request names both the filter and
     * the page.
     */
    private fun loadData() {
        val map = getCommonMap(context!!)
        map["type"] = type
        map["page"] = CURRENT_PAGE
        ApiServerResponse.getInstence().appraisalIndexList(
            map,
            object : RetrofitObserver<BaseResponse<AppraisalTopicListBean>>(this) {
                override fun onSuccess(response: BaseResponse<AppraisalTopicListBean>) {
                    dismissRefresh(requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout))
                    loadsir.showSuccess()
                    // empty first page: clear the list and hide the header
                    if (response.data.data!!.isEmpty() && CURRENT_PAGE <= 1) {
                        baseList.clear()
                        mAdapter.setList(baseList)
                        requireView().findViewById<LinearLayout>(R.id.headLay).visibility =
                            View.GONE
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.headLay).visibility =
                            View.VISIBLE
                        // Load-more is switched off once the current page reaches last_page; for
                        // example, page 3 of last_page 3 shows no more data. Otherwise
                        // setNoMoreData(false) turns load-more back on after an earlier page had
                        // switched it off, such as after a refresh or a type change. An empty
                        // later page also reaches this check.
                        if (CURRENT_PAGE >= response.data.last_page) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                        } else {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(
                                false
                            )
                        }
                        // Page 1 replaces the list and later pages add to it. For example, 10
                        // items on page 1 followed by 10 on page 2 leaves 20 in baseList.
                        if (CURRENT_PAGE == 1) {
                            baseList.clear()
                        }

                        baseList.addAll(
                            response.data.data!!
                        )
                        mAdapter.setList(baseList)
                    }
                }

                // Both failure paths stop the refresh spinner and show the error view, whose retry
                // action reruns lazyLoad.
                override fun onServiceError(response: BaseResponse<AppraisalTopicListBean>) {
                    dismissRefresh(requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout))
                    loadsir.showCallback(ErrorCallback::class.java)
                }

                override fun onNetError(e: Throwable) {
                    dismissRefresh(requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout))
                    loadsir.showCallback(ErrorCallback::class.java)
                    ExceptionHandle.handleException(e)
                }

            }
        )
    }

    /**
     * The pager is a quarter of the screen width tall, and its container is 70 px taller. For
     * example, a 1080 px width gives a 270 px pager inside a 340 px layout. The page count is the
     * ceiling of size/4, so 10 entrances make 3 pages. Each page is a 4-column grid RecyclerView
     * whose adapter receives the full list, its page index and the page size.
     */
    private fun initHeader(homeEntrances: List<HomeCateBean.TwoCateListBean>) {
        val vpParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            (ScreenUtil.getScreenWidth() / 4f).toInt()
        )
        val llParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            (ScreenUtil.getScreenWidth() / 4f + 70).toInt()
        )
        requireView().findViewById<LinearLayout>(R.id.homeEntranceLayout).layoutParams = llParams
        requireView().findViewById<ViewPager>(R.id.entranceViewPager).layoutParams = vpParams
        val layoutInflater = LayoutInflater.from(context)
        val totalCount =
            ceil(homeEntrances.size * 1.0 / HOME_ENTRANCE_PAGE_SIZE).toInt()
        val viewList = ArrayList<View>()
        for (i in 0 until totalCount) {
            val adapter =
                CMenuHeaderAdapter(
                    homeEntrances,
                    i,
                    HOME_ENTRANCE_PAGE_SIZE
                )
            // The inflated view is not attached to the pager here; the pager adapter adds it
            // later.
            val rv = layoutInflater.inflate(
                R.layout.item_home_entrance_vp,
                requireView().findViewById<ViewPager>(R.id.entranceViewPager),
                false
            ) as RecyclerView
            rv.layoutManager = GridLayoutManager(rv.context, 4)
            rv.adapter = adapter
            viewList.add(rv)
            // The position is relative to the page. The code adds i times the page size before
            // getItem, so position 1 on the second page (i = 1) reads index 5. The entrance's id
            // and name are passed to the list screen under "id" and "title".
            adapter.setOnItemClickListener { adapter, view, position: Int ->
                val item =
                    adapter.getItem(position + i * HOME_ENTRANCE_PAGE_SIZE) as HomeCateBean.TwoCateListBean
                val bundle = Bundle()
                bundle.putInt(
                    "id",
                    item.id
                )
                bundle.putString(
                    "title",
                    item.name
                )
                startActivity(
                    Intent(
                        context,
                        TestListActivity::class.java
                    ).putExtras(
                        bundle
                    )
                )
            }
        }
        val hEntranceViewPagerAdapter =
            CommonViewPagerAdapter(
                viewList
            )
        requireView().findViewById<ViewPager>(R.id.entranceViewPager).adapter =
            hEntranceViewPagerAdapter

        // The indicator gets one dot per pager page and starts at the pager's current item. The
        // listener below then moves it whenever a new page is selected.
        requireView().findViewById<IndicatorView>(R.id.entranceIndicatorView)
            .setIndicatorCount(requireView().findViewById<ViewPager>(R.id.entranceViewPager).adapter!!.count)
        requireView().findViewById<IndicatorView>(R.id.entranceIndicatorView)
            .setCurrentIndicator(requireView().findViewById<ViewPager>(R.id.entranceViewPager).currentItem)
        requireView().findViewById<ViewPager>(R.id.entranceViewPager)
            .addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    requireView().findViewById<IndicatorView>(R.id.entranceIndicatorView)
                        .setCurrentIndicator(position)
                }
            })
    }

    /**
     * Either button sets type, resets the page to 1 and reloads only the list. Any other id
     * changes nothing.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.rb_1 -> {
                type = 1
                CURRENT_PAGE = 1
                loadData()
            }
            R.id.rb_2 -> {
                type = 2
                CURRENT_PAGE = 1
                loadData()
            }
        }
    }

    /**
     * Only right_msg is handled here; it opens the history screen.
     */
    @SingleClick
    override fun onClick(v: View) {
        when (v.id) {
            R.id.right_msg -> {
                startActivity(
                    Intent(
                        context,
                        TestHisActivity::class.java
                    )
                )
            }
        }
    }

}
