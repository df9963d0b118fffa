/*
 * Shows a total contribution count and a paged two-column grid of entries fetched with
 * schoolContributor. CURRENT_PAGE is shared by pull-to-refresh, load-more and loadData: refresh
 * sets it to 1, load-more raises it, and loadData sends it in the request. Each response is added
 * to baseList, the same list the adapter was built on. The LoadService overlay then switches among
 * loading, success, empty and error states. initView must run before start or initData, because
 * loadsir is set there.
 */
package com.prirerex.toob.ui.activity.mine

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.prirerex.toob.R
import com.prirerex.toob.base.BaseActivity
import com.prirerex.toob.bean.CommitListBean
import com.prirerex.toob.ext.LoadServiceInit
import com.prirerex.toob.getCommonMap
import com.prirerex.toob.net.ApiServerResponse
import com.prirerex.toob.net.BaseResponse
import com.prirerex.toob.net.RetrofitObserver
import com.prirerex.toob.net.exception.ExceptionHandle
import com.prirerex.toob.net.loadCallBack.EmptyCallback
import com.prirerex.toob.net.loadCallBack.ErrorCallback
import com.prirerex.toob.net.loadCallBack.LoadingCallback
import com.prirerex.toob.ui.adapter.mine.MyContributionAdapter
import com.kingja.loadsir.core.LoadService
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.android.synthetic.main.activity_my_contribution.*

class MyContributionActivity : BaseActivity() {


    // Wraps refreshLayout, and its retry action goes through initData. Reading it before initView
    // assigns it throws, since it is lateinit.
    private lateinit var loadsir: LoadService<Any>

    // Holds rows from every page loaded so far and is cleared only when page 1 arrives.
    private var baseList = ArrayList<CommitListBean.DataBean>()
    // Built on first use in initView and bound to the same baseList instance that loadData fills.
    private val mAdapter by lazy {
        MyContributionAdapter(baseList)
    }

    // Checked in onResume: when true, the next resume reloads from page 1 once and clears the
    // flag.
    private var isResume = false
    override fun layoutId() = R.layout.activity_my_contribution

    override fun initView() {


        refreshLayout.also {
            loadsir = LoadServiceInit(it) {
                //点击重试时触发的操作
                initData()
            }
        }

        mBaseLayout.visibility = View.GONE



        QMUIStatusBarHelper.translucent(this@MyContributionActivity)
        QMUIStatusBarHelper.setStatusBarDarkMode(this@MyContributionActivity)
        /**
         * 下拉刷新监听
         */
        refreshLayout.setOnRefreshListener {
            // Refresh goes through initData, so the loading overlay covers the list while it
            // refetches.
            CURRENT_PAGE = 1
            initData()
        }
        /**
         * 加载更多监听
         */
        refreshLayout.setOnLoadMoreListener {
            // Load-more skips initData, so the list stays visible; the page rises before the
            // request, e.g. from 2 to 3.
            CURRENT_PAGE++
            loadData()
        }

        recycler.apply {
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            layoutManager = GridLayoutManager(context, 2)
            adapter = mAdapter

        }
        /**
         * RecyclerView 条目点击
         */
        mAdapter.setOnItemClickListener { adapter1, view, position ->


        }

        // 1500ms 内的重复点击被忽略
        var lastClick = 0L
        go_back.setOnClickListener {
            // On the first tap lastClick is 0, so time is the whole clock value and finish runs.
            // lastClick moves on every tap, so a tap within 1500 ms of any earlier tap is ignored.
            var time = System.currentTimeMillis() - lastClick
            lastClick = System.currentTimeMillis()
            if (time < 1500) {

            } else {
                finish()
            }

        }


    }

    override fun start() {
        CURRENT_PAGE = 1
        initData()
    }

    override fun initData() {
        loadsir.showCallback(LoadingCallback::class.java)
        loadData()
    }

    private fun loadData() {
        val map = getCommonMap(baseContext)
        // Sends whatever CURRENT_PAGE holds when the call is made.
        map["page"] = CURRENT_PAGE

        ApiServerResponse.getInstence().schoolContributor(map,
            object : RetrofitObserver<BaseResponse<CommitListBean>>(this@MyContributionActivity) {
                override fun onSuccess(response: BaseResponse<CommitListBean>) {
                    //加载成功，关闭刷新
                    dismissRefresh(refreshLayout)
                    // Success is shown first, and the empty case below then replaces it.
                    loadsir.showSuccess()

                    allPer.text = response.data.count.toString()
                    //RV加载数据
                    mAdapter.apply {
                        // Only an empty first page counts as no data. An empty later page takes
                        // the else branch and appends nothing.
                        if (response.data.data!!.isEmpty() && CURRENT_PAGE <= 1) {
                            loadsir.showCallback(EmptyCallback::class.java)
                        } else {
                            // E.g. page 3 with last_page 3 ends load-more, while page 2 of 3
                            // clears the flag so load-more works again after a refresh.
                            if (CURRENT_PAGE >= response.data.last_page) {
                                refreshLayout.finishLoadMoreWithNoMoreData()
                            } else {
                                refreshLayout.setNoMoreData(false)
                            }
                            // Page 1 replaces the rows instead of appending, so a refresh does not
                            // duplicate them.
                            if (CURRENT_PAGE == 1) {
                                baseList.clear()
                            }

                            baseList.addAll(response.data.data!!)
                            setList(baseList)

                        }
                    }
                }

                override fun onServiceError(response: BaseResponse<CommitListBean>) {
                    //后台错误
                    dismissRefresh(refreshLayout)
                    // Retrying from this overlay runs initData with the same CURRENT_PAGE.
                    loadsir.showCallback(ErrorCallback::class.java)
                }

                override fun onNetError(e: Throwable) {
                    //网络错误
                    dismissRefresh(refreshLayout)
                    loadsir.showCallback(ErrorCallback::class.java)
                    ExceptionHandle.handleException(e)

                }
            })

    }


    override fun onResume() {
        super.onResume()
        if (isResume) {
            isResume = false
            start()
        }


    }


}
