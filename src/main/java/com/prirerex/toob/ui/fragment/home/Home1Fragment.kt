/*
 * Builds a home screen as a vertically stacked list of sections from a home index request and a
 * paged free-video request. initView creates every section adapter once, sets up the
 * DelegateAdapter and wires pull-to-refresh and load-more. lazyLoad shows the loading state and
 * calls loadData, which empties the section list and then re-adds only the sections whose data
 * came back non-empty. On success, loadData calls getFreeList(0), which appends the free-video
 * section last. Load-more raises CURRENT_PAGE and calls getFreeList(1), which merges the new page
 * into the single bean held in mFreeList.
 */
package com.prirerex.toob.ui.fragment.home

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.blankj.utilcode.util.ConvertUtils
import com.prirerex.toob.R
import com.prirerex.toob.getCommonMap
import com.prirerex.toob.showToast
import com.prirerex.toob.base.BaseFragment
import com.prirerex.toob.bean.Data
import com.prirerex.toob.bean.FreeListBean
import com.prirerex.toob.bean.HomeEntity
import com.prirerex.toob.ext.LoadServiceInit
import com.prirerex.toob.net.ApiServerResponse
import com.prirerex.toob.net.BaseResponse
import com.prirerex.toob.net.RetrofitObserver
import com.prirerex.toob.net.exception.ExceptionHandle
import com.prirerex.toob.net.loadCallBack.ErrorCallback
import com.prirerex.toob.net.loadCallBack.LoadingCallback
import com.prirerex.toob.ui.adapter.home.vlayout.CommonMenuAdapter
import com.prirerex.toob.ui.adapter.home.vlayout.HomeNoticeAdapter
import com.prirerex.toob.ui.adapter.home.vlayout.HomePro1Adapter
import com.prirerex.toob.ui.adapter.home.vlayout.HomePro3Adapter
import com.prirerex.toob.ui.adapter.home.vlayout.HomeProBannerAdapter
import com.prirerex.toob.ui.adapter.home.vlayout.HomeTopBarAdapter
import com.prirerex.toob.ui.adapter.home.vlayout.HomeVLayout1Adapter
import com.prirerex.toob.widget.cardbanner.BannerPager
import com.kingja.loadsir.core.LoadService
import kotlinx.android.synthetic.main.fragment_home_1.*
import java.util.LinkedList

/**
 * 首页第一个fragment
 */
class Home1Fragment : BaseFragment(), View.OnClickListener {

	/**
	 * Passed to HomeProBannerAdapter when that adapter is built; onStart and onStop start and stop
	 * its turning only when it is non-null.
	 */
	private var bannerPager: BannerPager<String>? = null

	private lateinit var loadsir: LoadService<*>
	private lateinit var homeTopBarAdapter: HomeTopBarAdapter
	private lateinit var homeVLayout1Adapter: HomeVLayout1Adapter
	private lateinit var homePro1Adapter: HomePro1Adapter
	private lateinit var homeProBannerAdapter: HomeProBannerAdapter
	private lateinit var homePro3Adapter: HomePro3Adapter

	private lateinit var homeMenuAdapter: CommonMenuAdapter
	private lateinit var homeNoticeAdapter: HomeNoticeAdapter

	lateinit var mDelegateAdapter: DelegateAdapter
	/**
	 * Ordered sections handed to mDelegateAdapter; the order in which they are added is the order
	 * they appear on screen, and loadData rebuilds it on every refresh.
	 */
	lateinit var mAdapters: LinkedList<DelegateAdapter.Adapter<*>>
	/**
	 * Holds at most one FreeListBean whose data grows with each loaded page; homePro3Adapter
	 * receives this list as its data.
	 */
	var mFreeList: ArrayList<FreeListBean> = ArrayList()// 免费视频列表

	private var type: Int = 0

	override fun getLayoutId(): Int = R.layout.fragment_home_1

	companion object {
		fun getInstance(type: Int): Home1Fragment {
			val fragment = Home1Fragment()
			fragment.arguments = Bundle()
			// The type is kept on the instance field, while the arguments Bundle stays empty.
			fragment.type = type
			return fragment
		}
	}

	override fun onClick(v: View?) {
	}

	/**
	 * Also serves as the retry action of the error page, so a retry shows loading again and
	 * reloads everything.
	 */
	override fun lazyLoad() {
		loadsir.showCallback(LoadingCallback::class.java)
		loadData()
	}

	override fun initView() {
		loadsir = LoadServiceInit(refreshLayout) {
			// 点击重试时触发的操作
			lazyLoad()
		}
		/**
		 * 上拉 下拉监听
		 */
		refreshLayout.setOnRefreshListener {
			// Resets the no-more-data flag and the page to 1, so the following getFreeList call
			// replaces the free list instead of merging into it.
			refreshLayout.setNoMoreData(false)
			CURRENT_PAGE = 1
			loadData()
		}

		refreshLayout.setOnLoadMoreListener {
			// The page is raised before the request; type 1 keeps homePro3Adapter from being added
			// to mAdapters a second time.
			CURRENT_PAGE++
			getFreeList(1)
		}

		recycler.setHasFixedSize(true)
		recycler.isNestedScrollingEnabled = false
		recycler.setLayoutManager(VirtualLayoutManager(recycler.context!!))

		mDelegateAdapter = DelegateAdapter(recycler.layoutManager as VirtualLayoutManager, false)
		recycler.adapter = mDelegateAdapter

		/**
		 * 设置回收复用池大小（如果一个布局里有多个列表嵌套，需要设置此项）
		 */
		val recycledViewPool = RecyclerView.RecycledViewPool()
		// Allows up to 10 recycled views of view type 0.
		recycledViewPool.setMaxRecycledViews(0, 10)

		mAdapters = LinkedList<DelegateAdapter.Adapter<*>>()
		initBanner()
		initMenu()
		initNotice()
		initHomeVLayout1()
		initHomePro1()
		initHomeProBanner()
		initHomePro3()

	}

	private fun loadData() {
		/**
		 * 清空相关的值
		 */
		mAdapters.clear()
		// Both lists are cleared before the request, so sections from a previous load cannot pile
		// up or repeat.
		mDelegateAdapter.clear()

		ApiServerResponse.getInstence().index(getCommonMap(context!!), object : RetrofitObserver<BaseResponse<HomeEntity>>(this@Home1Fragment) {
			override fun onSuccess(response: BaseResponse<HomeEntity>) {
				/**
				 * 显示正常布局
				 */
				loadsir.showSuccess()
				dismissRefresh(refreshLayout)
				// Every section adapter gets the same one-element list holding the whole
				// HomeEntity; each adapter reads its own field from that entity.
				var mList = ArrayList<HomeEntity>()

				mList.add(response.data)


				// The order of these checks fixes the on-screen order: top bar, menu, notice,
				// vlayout 1, pro 1, pro banner, then the free list appended by getFreeList(0).
				if (!response.data.banner_list.isNullOrEmpty()) {
					mAdapters.add(homeTopBarAdapter)
					homeTopBarAdapter.setNewData(mList)
				}

				if (!response.data.nav_cate_list.isNullOrEmpty()) {
					mAdapters.add(homeMenuAdapter)
					homeMenuAdapter.setNewData(mList)
				}

				if (!response.data.notice_list.isNullOrEmpty()) {
					mAdapters.add(homeNoticeAdapter)
					homeNoticeAdapter.setNewData(mList)
				}

				if (response.data.excellent_list != null && !response.data.exce_list.isNullOrEmpty()) {
					mAdapters.add(homeVLayout1Adapter)
					homeVLayout1Adapter.setNewData(mList)
				}

				if (!response.data.new_list.isNullOrEmpty()) {
					mAdapters.add(homePro1Adapter)
					homePro1Adapter.setNewData(mList)
				}

				if (!response.data.classic_list.isNullOrEmpty()) {
					mAdapters.add(homeProBannerAdapter)
					homeProBannerAdapter.setNewData(mList)
				}
				mDelegateAdapter.notifyDataSetChanged()
				mDelegateAdapter.setAdapters(mAdapters)
				// Runs only after the index succeeds, so the free-video section always lands after
				// the index sections.
				getFreeList(0)
			}

			override fun onServiceError(response: BaseResponse<HomeEntity>) {
				showToast(this@Home1Fragment,response.msg)
				// A failed index swaps the whole page to the error callback, whose retry runs
				// lazyLoad.
				loadsir.showCallback(ErrorCallback::class.java)
				dismissRefresh(refreshLayout)
			}

			override fun onNetError(e: Throwable) {
				dismissRefresh(refreshLayout)
				loadsir.showCallback(ErrorCallback::class.java)
				ExceptionHandle.handleException(e)
			}
		})
	}

	/**
	 * 等于0的时候代表首页加载（需添加适配器），否则就是上拉加载更多追加的结果
	 */
	private fun getFreeList(type: Int) {
		val hashMap = HashMap<String, Any>()
		hashMap["page"] = CURRENT_PAGE
		ApiServerResponse.getInstence().getFreeList(hashMap, object : RetrofitObserver<BaseResponse<FreeListBean>>(this@Home1Fragment) {
			override fun onSuccess(response: BaseResponse<FreeListBean>) {
				dismissRefresh(refreshLayout)
				var mListData = ArrayList<Data>()
				var mFreeListBean = FreeListBean()
				if (!response.data.data.isNullOrEmpty()) {
					// 如果当前页数 等于或大于 总页数的时候 代表无更多数据加载
					if (CURRENT_PAGE >= response.data.last_page) {
						refreshLayout.setNoMoreData(true)
					} else {
						refreshLayout.finishLoadMore()
					}

					val list = response.data.data as ArrayList<Data>
					// On page 1 the new items replace the list. On later pages the existing items
					// are taken out, the new ones are added after them, and the merged list goes
					// into a fresh bean. For example, 10 items plus 10 gives one bean with 20.
					if (CURRENT_PAGE == 1) {
						//当这个大于1的情况下说明当前接口已经调用过了 这个列表数据的list里也已经存过值，以保证两处调用不冲突,且有值
						mFreeList.clear()
						mFreeListBean.data = list
					} else {
						// This needs an earlier page-1 result already stored in mFreeList, since
						// it reads index 0.
						mListData = mFreeList.get(0).data as ArrayList<Data>
						mFreeList.clear()   // 然后清空这个列表，把取出来的数据  存进去 并添加新的数据  这样的话就保证了 追加数据在这个列表下有 上面的不会有
						for (dataBean in list) {
							mListData.add(dataBean)
						}
						mFreeListBean.data = mListData
					}
					mFreeList.add(mFreeListBean)
					// Type 0 follows loadData, which has just cleared mAdapters, so the section
					// must be added. For load-more it is already present.
					if (type == 0) {
						mAdapters.add(homePro3Adapter)
					}
					homePro3Adapter.setNewData(mFreeList)

				} else {
					// 无数据就代表不用加载了，那么要关闭加载功能
					refreshLayout.setNoMoreData(true)
				}

				// Runs even when the page came back empty, so the current section list is
				// reapplied either way.
				mDelegateAdapter.notifyDataSetChanged()
				mDelegateAdapter.setAdapters(mAdapters)
			}

			override fun onServiceError(response: BaseResponse<FreeListBean>) {
				// A free-list failure only shows a toast and stops the refresh; the sections
				// already shown stay in place.
				showToast(this@Home1Fragment,response.msg)
				dismissRefresh(refreshLayout)
			}

			override fun onNetError(e: Throwable) {
				dismissRefresh(refreshLayout)
				ExceptionHandle.handleException(e)
			}
		})
	}

	private fun initBanner() {
		val linearLayoutHelper = LinearLayoutHelper()
		homeTopBarAdapter = HomeTopBarAdapter(linearLayoutHelper, R.layout.item_home_topbar, null)
	}

	private fun initMenu() {
		val linearLayoutHelper = LinearLayoutHelper()
		// The 15dp top and bottom margins are converted to pixels for the layout helper.
		linearLayoutHelper.marginTop = ConvertUtils.dp2px(15f)
		linearLayoutHelper.marginBottom = ConvertUtils.dp2px(15f)
		homeMenuAdapter = CommonMenuAdapter(linearLayoutHelper, R.layout.item_home_recylview, null)
	}

	private fun initNotice() {
		val linearLayoutHelper = LinearLayoutHelper()
		linearLayoutHelper.marginLeft = ConvertUtils.dp2px(5f)
		linearLayoutHelper.marginRight = ConvertUtils.dp2px(5f)
		homeNoticeAdapter = HomeNoticeAdapter(linearLayoutHelper, R.layout.item_home_notice, null)
	}

	private fun initHomeVLayout1() {
		val linearLayoutHelper = LinearLayoutHelper()
		homeVLayout1Adapter = HomeVLayout1Adapter(linearLayoutHelper, R.layout.item_home_vlayout_1, 1, null)
	}

	private fun initHomePro1() {
		val linearLayoutHelper = LinearLayoutHelper()
		homePro1Adapter = HomePro1Adapter(linearLayoutHelper, R.layout.item_home_pro_new, 1, null)
	}

	private fun initHomeProBanner() {
		val linearLayoutHelper = LinearLayoutHelper()
		homeProBannerAdapter = HomeProBannerAdapter(context!!, linearLayoutHelper, R.layout.item_home_pro_banner, bannerPager, null)
	}

	private fun initHomePro3() {
		val linearLayoutHelper = LinearLayoutHelper()
		// A 30dp bottom margin leaves space below the last section.
		linearLayoutHelper.marginBottom = ConvertUtils.dp2px(30f)
		homePro3Adapter = HomePro3Adapter(linearLayoutHelper, R.layout.item_home_pro_1, 3, null)
	}




	/**
	 * Banner turning follows the fragment's visible lifetime: it starts here and stops in onStop.
	 */
	override fun onStart() {
		super.onStart()
		if (bannerPager != null) {
			bannerPager?.startTurning()
		}
	}

	override fun onStop() {
		super.onStop()

		if (bannerPager != null) {
			bannerPager?.stopTurning()
		}
	}


}
