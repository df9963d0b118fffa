/*
 * Shows one video category's home screen, made of a banner carousel, a paged grid of sub-category
 * entrances and a two-column paged list of video subjects, all filled from one videoCateIndex
 * request. initView wires the views, and lazyLoad shows the loading state before loadData runs.
 * The refresh and load-more listeners move the shared CURRENT_PAGE counter before calling
 * loadData. On success, the callback rebuilds the banner and entrances and either replaces or
 * extends baseList. Errors switch loadsir to its error state, and that state's retry runs lazyLoad
 * again.
 */
package com.prirerex.toob.ui.fragment.home

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.prirerex.toob.R
import com.prirerex.toob.getCommonMap
import com.prirerex.toob.base.BaseFragment
import com.prirerex.toob.bean.HomeCateBean
import com.prirerex.toob.ext.LoadServiceInit
import com.prirerex.toob.net.ApiServerResponse
import com.prirerex.toob.net.BaseResponse
import com.prirerex.toob.net.RetrofitObserver
import com.prirerex.toob.net.exception.ExceptionHandle
import com.prirerex.toob.net.loadCallBack.ErrorCallback
import com.prirerex.toob.net.loadCallBack.LoadingCallback
import com.prirerex.toob.ui.activity.home.AVideoDetailsActivity
import com.prirerex.toob.ui.activity.home.CourseListActivity
import com.prirerex.toob.ui.adapter.home.Home2Adapter
import com.prirerex.toob.ui.adapter.test.CMenuHeaderAdapter
import com.prirerex.toob.ui.adapter.test.CommonViewPagerAdapter
import com.prirerex.toob.utils.BannerImageLoader
import com.prirerex.toob.utils.ScreenUtil
import com.kingja.loadsir.core.LoadService
import com.youth.banner.BannerConfig
import com.youth.banner.Transformer
import kotlinx.android.synthetic.main.fragment_home_2.*

class Home2Fragment : BaseFragment(), View.OnClickListener {
    // Assigned in initView; lazyLoad and the request callbacks call it, so it must be set before
    // they run.
    private lateinit var loadsir: LoadService<Any>
    // Set directly on the instance by getInstance, not read from arguments, and sent as
    // video_category_id.
    private var categoryId = 0

    // The single list handed to mAdapter through setList; onSuccess clears it on page 1 and
    // appends on later pages.
    private var baseList = ArrayList<HomeCateBean.VideoSubjectListBean.DataBean>()

    // Built on first access, which is the recycler setup in initView, so it always wraps baseList.
    private val mAdapter: Home2Adapter by lazy { Home2Adapter(baseList) }

    companion object {
        fun getInstance(categoryId: Int): Home2Fragment {
            val fragment = Home2Fragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            fragment.categoryId = categoryId
            return fragment
        }
    }

    // Also used as the retry action of loadsir, so a retry shows loading and refetches the current
    // CURRENT_PAGE.
    override fun lazyLoad() {
        loadsir.showCallback(LoadingCallback::class.java)
        loadData()
    }

    override fun initView() {
        loadsir = LoadServiceInit(refreshLayout) {
            lazyLoad()
        }
        refreshLayout.setOnRefreshListener {
            // Resetting to 1 makes onSuccess clear baseList before adding, so a refresh replaces
            // the list.
            CURRENT_PAGE = 1
            loadData()
        }
        refreshLayout.setOnLoadMoreListener {
            // Each load-more asks for the next page, and onSuccess appends its items.
            CURRENT_PAGE++
            loadData()
        }
        //初始化 Recyclerview
        recycler.apply {
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            layoutManager = GridLayoutManager(context, 2)
            adapter = mAdapter
        }



        // Opens the video details screen with the tapped item's id under "id".
        mAdapter.setOnItemClickListener { adapter, _, pos ->
            val bean = adapter.getItem(pos) as HomeCateBean.VideoSubjectListBean.DataBean
            val bundle = Bundle()
            bundle.putInt("id", bean.id)
            startActivity(Intent(context, AVideoDetailsActivity::class.java).putExtras(bundle))

        }

    }

    // Runs on every successful load with a non-empty list, so each refresh reconfigures the same
    // banner and calls start again.
    private fun initBanner(bannerList: List<String>) {
        //设置banner样式
        banner.setOnBannerListener { position -> }
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR)
        //设置图片加载器
        banner.setImageLoader(BannerImageLoader())
        //设置图片集合
        banner.setImages(bannerList)
        //设置banner动画效果
        banner.setBannerAnimation(Transformer.Default)
        //设置自动轮播
        banner.isAutoPlay(true)
        //设置轮播时间
        banner.setDelayTime(5000)
        //设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(BannerConfig.CENTER)
        //banner设置方法全部调用完毕时最后调用
        banner.start()
    }

    private fun loadData() {
        // The !! throws if the fragment has no context when a request starts.
        val map = getCommonMap(context!!)
        map["video_category_id"] = categoryId
        map["page"] = CURRENT_PAGE
        ApiServerResponse.getInstence().videoCateIndex(
            map,
            object : RetrofitObserver<BaseResponse<HomeCateBean>>(this@Home2Fragment) {
                override fun onSuccess(data: BaseResponse<HomeCateBean>) {
                    dismissRefresh(refreshLayout)
                    //正常处理
                    loadsir.showSuccess()
                    //轮播图
                    if (data.data.banner_list!!.isNotEmpty()) {
                        initBanner(data.data.banner_list!!)
                    }
                    // The entrance area is hidden when there are no sub-categories and rebuilt
                    // from scratch otherwise.
                    if (data.data.two_cate_list!!.isNotEmpty()) {
                        homeEntranceLayout.visibility =
                            View.VISIBLE;
                        //翻类表
                        initHeader(data.data.two_cate_list!!)
                    } else {
                        homeEntranceLayout.visibility = View.GONE;
                    }
                    //课程列表
                    // An empty first page clears the list and hides the title, while an empty
                    // later page goes to the else branch and appends nothing.
                    if (data.data.video_subject_list!!.data!!.isEmpty() && CURRENT_PAGE <= 1) {
                        baseList.clear()
                        mAdapter.setList(baseList)
                        tv_title.visibility = View.GONE
                    } else {
                        tv_title.visibility = View.VISIBLE
                        // With last_page 3, page 3 ends paging; page 2 calls setNoMoreData(false),
                        // which turns load-more back on after an earlier end.
                        if (CURRENT_PAGE >= data.data.video_subject_list!!.last_page) {
                            refreshLayout.finishLoadMoreWithNoMoreData()
                        } else {
                            refreshLayout.setNoMoreData(false)
                        }
                        // Only the first page replaces the list; later pages keep the earlier
                        // items and add to them.
                        if (CURRENT_PAGE == 1) {
                            baseList.clear()
                        }
                        baseList.addAll(data.data.video_subject_list!!.data!!)
                        mAdapter.setList(baseList)
                    }
                }

                // Both failure paths stop the refresh spinner first, then show the error view,
                // whose retry runs lazyLoad.
                override fun onServiceError(data: BaseResponse<HomeCateBean>) {
                    dismissRefresh(refreshLayout)
                    loadsir.showCallback(ErrorCallback::class.java)
                }

                override fun onNetError(e: Throwable) {
                    dismissRefresh(refreshLayout)
                    loadsir.showCallback(ErrorCallback::class.java)
                    ExceptionHandle.handleException(e)
                }
            })

    }


    // Entrances per ViewPager page; with a 4-column grid each page is a single row.
    private val HOME_ENTRANCE_PAGE_SIZE = 4

    private fun initHeader(homeEntrances: List<HomeCateBean.TwoCateListBean>) {
        // The pager is a quarter of the screen width tall, so cells are about square; the
        // container is 70 px taller to fit the indicator. At 1080 px wide that gives 270 and 340.
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            (ScreenUtil.getScreenWidth() / 4f).toInt()
        )
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            (ScreenUtil.getScreenWidth() / 4f + 70).toInt()
        )
        homeEntranceLayout.layoutParams = params
        entranceViewPager.layoutParams = layoutParams
        val mInflater = LayoutInflater.from(requireContext())
        // Rounds up so a partial page still gets a page: 10 entrances make ceil(2.5) = 3 pages.
        val totalPage = Math.ceil(homeEntrances.size * 1.0 / HOME_ENTRANCE_PAGE_SIZE).toInt()
        val pageView: MutableList<View> = ArrayList()
        for (i in 0 until totalPage) {
            // Each page gets the full list together with its own page index i.
            val adapter = CMenuHeaderAdapter(homeEntrances, i, HOME_ENTRANCE_PAGE_SIZE)
            val itemRv = mInflater.inflate(
                R.layout.item_home_entrance_vp,
                entranceViewPager,
                false
            ) as RecyclerView
            itemRv.layoutManager = GridLayoutManager(itemRv.context, 4)
            itemRv.adapter = adapter
            pageView.add(itemRv)
            adapter.setOnItemClickListener { adapter, view, position ->
                val cMenuBean =
                    adapter.getItem(position + i * HOME_ENTRANCE_PAGE_SIZE) as HomeCateBean.TwoCateListBean
                val bundle = Bundle()
                bundle.putInt("id", cMenuBean.id)
                bundle.putString("title", cMenuBean.name)
                startActivity(
                    Intent(
                        context,
                        CourseListActivity::class.java
                    ).putExtras(bundle)
                )
            }
        }
        // The indicator gets one dot per page and starts at the current page; the listener keeps
        // it in step as the user swipes.
        entranceViewPager.adapter = CommonViewPagerAdapter(pageView)
        entranceIndicatorView.setIndicatorCount(entranceViewPager.adapter!!.count)
        entranceIndicatorView.setCurrentIndicator(entranceViewPager.currentItem)
        entranceViewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                entranceIndicatorView.setCurrentIndicator(position)
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_2;
    }

    override fun onClick(v: View?) {
    }

}
