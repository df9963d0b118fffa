/*
 * Shows a question list screen with a banner carousel, a horizontal row of category chips, a
 * search box and a two-way sort switch. initData puts the list area into its loading state and
 * fires three independent requests: banner images, categories and the first list page. The list
 * request is built from shared state: cateId, sort, search and CURRENT_PAGE. Every filter change
 * resets CURRENT_PAGE to 1 before calling loadData, so the next successful response replaces
 * baseList instead of appending to it. Pull-to-refresh reruns all three requests, while load-more
 * only advances the page and fetches the list.
 */
package com.prirerex.toob.ui.activity.home

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.RadioGroup

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.prirerex.toob.R
import com.prirerex.toob.base.BaseActivity
import com.prirerex.toob.bean.QuesBannerBean
import com.prirerex.toob.bean.QuesCateBean
import com.prirerex.toob.bean.QuesListBean
import com.prirerex.toob.ext.LoadServiceInit
import com.prirerex.toob.ext.hideSoftKeyboard
import com.prirerex.toob.ext.setNbOnItemClickListener
import com.prirerex.toob.getCommonMap
import com.prirerex.toob.net.ApiServerResponse
import com.prirerex.toob.net.BaseResponse
import com.prirerex.toob.net.RetrofitObserver
import com.prirerex.toob.net.exception.ExceptionHandle
import com.prirerex.toob.net.loadCallBack.EmptyCallback
import com.prirerex.toob.net.loadCallBack.ErrorCallback
import com.prirerex.toob.net.loadCallBack.LoadingCallback
import com.prirerex.toob.showToast
import com.prirerex.toob.ui.adapter.home.KitAdapter
import com.prirerex.toob.ui.adapter.home.KitTipAdapter
import com.prirerex.toob.utils.BannerImageLoader
import com.kingja.loadsir.core.LoadService
import com.youth.banner.BannerConfig
import com.youth.banner.Transformer
import com.zj.singclick.SingleClick
import kotlinx.android.synthetic.main.activity_kit.*

class KitActivity : BaseActivity(), View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    // Sent as question_category_id. It stays 0 until a category chip is tapped.
    private var cateId: Int = 0
    // Wraps the recycler. Its retry action reruns initData. It must be assigned in initView before
    // initData calls showCallback, or the lateinit access throws.
    private lateinit var loadsir: LoadService<Any>
    // Set when a detail screen is opened and cleared again in onResume.
    private var isResume: Boolean = false
    // Sent as the order parameter. Only the two radio buttons change it, to 1 or 2.
    private var sort: Int = 1
    // When empty, the search parameter is left out of the list request entirely.
    private var search = ""

    // loadTag replaces this reference with the server list, and the chip click handler iterates
    // whatever list is current.
    private var tagList = ArrayList<QuesCateBean.ListBean>()
    private val tabAdapter: KitTipAdapter by lazy {
        KitTipAdapter(tagList)
    }

    // Accumulates pages for the adapter. It is cleared only when a page-1 response arrives.
    private var baseList = ArrayList<QuesListBean.DataBean>()
    private val mAdapter: KitAdapter by lazy {
        KitAdapter(baseList)
    }

    override fun layoutId(): Int {
        return R.layout.activity_kit
    }

    override fun initView() {
        loadsir = LoadServiceInit(recycler) { initData() }
        mTopBar.run {
            setTitle("锦囊")
            addLeftBackImageButton().setOnClickListener { finish() }
            addRightTextButton("最近查看", R.id.right).setOnClickListener {
                startActivity(Intent(baseContext, KitLateActivity::class.java))
            }
        }
        // A refresh reloads the banner and categories too, not just the list.
        refreshLayout.setOnRefreshListener {
            CURRENT_PAGE = 1
            initData()
        }
        refreshLayout.setOnLoadMoreListener {
            // The page is advanced before the request, so loadData sends the next page number.
            CURRENT_PAGE += 1
            loadData()
        }
        tipRecycler.run {
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(context)
            (layoutManager as LinearLayoutManager).orientation = LinearLayoutManager.HORIZONTAL
            adapter = tabAdapter
        }
        // Single-select behaviour: tapping the chip that is already chosen does nothing. For
        // example, with chips A (chosen) and B, tapping B clears A, marks B, sets cateId to B's id
        // and reloads page 1.
        tabAdapter.setNbOnItemClickListener { adapter, _, position ->
            val item = adapter.getItem(position) as QuesCateBean.ListBean
            if (!item.choose) {
                for (temp in tagList.indices) {
                    tagList[temp].choose = false
                }
                item.choose = true
                cateId = item.id
                tabAdapter.notifyDataSetChanged()
                CURRENT_PAGE = 1
                loadData()
            }
        }
        recycler.run {
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
            adapter = mAdapter
        }
        mAdapter.setNbOnItemClickListener { adapter, _, position ->
            isResume = true
            val item = adapter.getItem(position) as QuesListBean.DataBean
            val mBundle = Bundle()
            mBundle.putInt("id", item.id)
            startActivity(Intent(baseContext, KitDetailsActivity::class.java).putExtras(mBundle))
        }
        // Reacts only to the keyboard's search action. Returning false leaves the event
        // unconsumed.
        search_title.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideSoftKeyboard()
                // The text is read only at search time. Searching with an empty box drops the
                // filter.
                search = search_title.text.toString()
                CURRENT_PAGE = 1
                loadData()
            }
            false
        }
        addQuestion.setOnClickListener(this)
        tab_layout.setOnCheckedChangeListener(this)
    }

    override fun start() {
        CURRENT_PAGE = 1
        initData()
    }

    override fun initData() {
        // All three requests run independently and their completion order is not fixed. Only the
        // list request moves the loading state on to success, empty or error.
        loadsir.showCallback(LoadingCallback::class.java)
        loadBanner()
        loadTag()
        loadData()
    }

    private fun initBanner(bannerList: List<QuesBannerBean.ListBean>) {
        val images: MutableList<String> = ArrayList()
        for (temp in bannerList.indices) {
            // The !! throws if any banner entry has a null path.
            images.add(bannerList[temp].path!!)
        }
        banner.run {
            setOnBannerListener { }
            // circle indicator
            setBannerStyle(BannerConfig.CIRCLE_INDICATOR)
            setImageLoader(BannerImageLoader())
            setImages(images)
            setBannerAnimation(Transformer.Default)
            isAutoPlay(true)
            // Each slide stays for 3000 ms before auto-advancing.
            setDelayTime(3000)
            // indicator centered
            setIndicatorGravity(BannerConfig.CENTER)
            // Called last, so the carousel starts with the images and options set above.
            start()
        }
    }

    private fun loadBanner() {
        val map: MutableMap<String, Any> = baseContext.getCommonMap()
        ApiServerResponse.getInstence().questionsBanner(map, object : RetrofitObserver<BaseResponse<QuesBannerBean>>(this) {
            override fun onSuccess(response: BaseResponse<QuesBannerBean>) {
                // 获取到数据
                initBanner(response.data.list!!)
            }

            // Banner and category failures only show a message. The list area keeps whatever state
            // loadData gives it.
            override fun onServiceError(response: BaseResponse<QuesBannerBean>) {
                showToast(response.msg)
            }

            override fun onNetError(e: Throwable) {
                ExceptionHandle.handleException(e)
            }
        })
    }

    private fun loadTag() {
        val map: MutableMap<String, Any> = baseContext.getCommonMap()
        ApiServerResponse.getInstence().questionsCateList(map, object : RetrofitObserver<BaseResponse<QuesCateBean>>(this) {
            override fun onSuccess(response: BaseResponse<QuesCateBean>) {
                // The !! throws if the response carries no list.
                tagList = response.data.list!!
                tabAdapter.setList(tagList)
            }

            override fun onServiceError(response: BaseResponse<QuesCateBean>) {
                showToast(response.msg)
            }

            override fun onNetError(e: Throwable) {
                ExceptionHandle.handleException(e)
            }
        })
    }

    private fun loadData() {
        val map: MutableMap<String, Any> = baseContext.getCommonMap()
        // Each call starts from a fresh common map and then adds the paging and filter values.
        map["page"] = CURRENT_PAGE
        map["question_category_id"] = cateId
        map["order"] = sort
        if ("" != search) {
            map["seacher"] = search
        }
        ApiServerResponse.getInstence().questionsList(map, object : RetrofitObserver<BaseResponse<QuesListBean>>(this) {
            override fun onSuccess(response: BaseResponse<QuesListBean>) {
                // The refresh or load-more spinner is stopped in all three outcomes, success,
                // server error and network error.
                dismissRefresh(refreshLayout)
                loadsir.showSuccess()
                mAdapter.run {
                    // The empty view appears only when page 1 (or lower) comes back empty. An
                    // empty later page falls through to the paging logic instead.
                    if (response.data.data!!.isEmpty() && CURRENT_PAGE <= 1) {
                        loadsir.showCallback(EmptyCallback::class.java)
                    } else {
                        // 数据是否加载完毕
                        if (CURRENT_PAGE >= response.data.last_page) {
                            // 设置数据全部加载完毕
                            refreshLayout.finishLoadMoreWithNoMoreData()
                        } else {
                            // 恢复没有更多数据的原始状态
                            refreshLayout.setNoMoreData(false)
                        }
                        // Page 1 replaces the list. Any later page is appended to it.
                        if (CURRENT_PAGE == 1) {
                            baseList.clear()
                        }
                        baseList.addAll(response.data.data!!)
                        setList(baseList)
                    }
                }
            }

            override fun onServiceError(response: BaseResponse<QuesListBean>) {
                dismissRefresh(refreshLayout)
                showToast(response.msg)
                // Any server error on any page replaces the list area with the error view, and its
                // retry reruns initData.
                loadsir.showCallback(ErrorCallback::class.java)
            }

            override fun onNetError(e: Throwable) {
                dismissRefresh(refreshLayout)
                loadsir.showCallback(ErrorCallback::class.java)
                ExceptionHandle.handleException(e)
            }
        })
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // Check ids other than the two sort buttons are ignored.
        when (checkedId) {
            R.id.rb_1 -> {
                sort = 1
                CURRENT_PAGE = 1
                loadData()
            }
            R.id.rb_2 -> {
                sort = 2
                CURRENT_PAGE = 1
                loadData()
            }
        }
    }

    @SingleClick
    override fun onClick(v: View) {
        when (v.id) {
            R.id.addQuestion -> {
                startActivity(Intent(baseContext, KitApplyActivity::class.java))
            }

            R.id.searchBtn -> {
                val key = search
            }
        }
    }

    // Coming back from the detail screen only clears the flag. The list is not reloaded here.
    override fun onResume() {
        super.onResume()
        if (isResume) {
            isResume = false
        }
    }

}
