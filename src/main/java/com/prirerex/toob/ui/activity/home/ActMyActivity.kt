/*
 * Shows the user's own activities as a paged, refreshable list and opens a detail screen when a
 * row is tapped. initView wires the load-state wrapper, pull-to-refresh, load-more and the
 * adapter; start and initData show a loading state, then loadData fetches the page held in
 * CURRENT_PAGE. Refresh and start reset that counter to 1, and load-more increments it before
 * fetching. The success callback then replaces or extends baseList, which the adapter shares.
 * onResume reloads from page 1 only after a detail screen was opened.
 */
package com.prirerex.toob.ui.activity.home

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.prirerex.toob.R
import com.prirerex.toob.base.BaseActivity
import com.prirerex.toob.bean.ActListBean
import com.prirerex.toob.ext.LoadServiceInit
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
import com.prirerex.toob.ui.adapter.home.ActAdapter
import com.kingja.loadsir.core.LoadService
import kotlinx.android.synthetic.main.common_list_top10.*

/**
 * 我的活动
 */
class ActMyActivity : BaseActivity() {
    // Set when a row opens the detail screen, so that returning to this screen reloads the list
    // once.
    private var isResume = false
    private var title: String = ""
    private var id: Int = 0
    private var baseList = arrayListOf<ActListBean.DataBean>()
    private lateinit var loadsir : LoadService<*>
    private val mAdapter: ActAdapter by lazy { ActAdapter(baseList) }

    override fun layoutId(): Int = R.layout.common_list_top10

    override fun initView() {
        // Retrying from the error or empty placeholder calls initData, which shows the loading
        // state again before fetching.
        loadsir = LoadServiceInit(refreshLayout) { initData() }
        mTopBar.apply {
            setTitle("我的活动")
            addLeftBackImageButton().setOnClickListener { finish() }
        }
        refreshLayout.apply {
            //刷新
            setOnRefreshListener {
                // Going back to page 1 makes onSuccess clear baseList instead of appending to it.
                CURRENT_PAGE = 1
                loadData()
            }
            //加载
            setOnLoadMoreListener {
                // The counter is raised before the request, so loadData always sends the page
                // being asked for.
                CURRENT_PAGE++
                loadData()
            }
        }

        recycler.apply {
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }
        mAdapter.setNbOnItemClickListener { _, _, position ->
            isResume = true
            mAdapter.getItem(position).apply {
                val bundle = Bundle().apply {
                    putInt("id", id)
                }
                startActivity(Intent(baseContext, ActDetailsActivity::class.java).putExtras(bundle))
            }
        }

    }

    override fun start() {
        CURRENT_PAGE = 1
        initData()
    }

    override fun initData() {
        //加载前转圈圈
        loadsir.showCallback(LoadingCallback::class.java)
        loadData()
    }
    private fun loadData() {
        ApiServerResponse.getInstence().myactivityList(baseContext.getCommonMap().apply {
            put("page", CURRENT_PAGE)
        }, object : RetrofitObserver<BaseResponse<ActListBean>>(this) {
            override fun onSuccess(response: BaseResponse<ActListBean>) {
                dismissRefresh(refreshLayout)
                loadsir.showSuccess()
                mAdapter.run {
                    //如果没有数据，显示没有数据占位图
                    if (response.data.data!!.isEmpty() && CURRENT_PAGE <= 1) {
                        loadsir.showCallback(EmptyCallback::class.java)
                    } else {
                        // For example, with page 3 loaded and last_page 3, load-more is closed; on
                        // page 2 it is opened again.
                        if (CURRENT_PAGE >= response.data.last_page) {
                            refreshLayout.finishLoadMoreWithNoMoreData()
                        } else {
                            refreshLayout.setNoMoreData(false)
                        }
                        // A first-page result replaces the old rows, so a refresh does not
                        // duplicate them.
                        if (CURRENT_PAGE == 1) baseList.clear()
                        baseList.addAll(response.data.data!!)
                        setList(baseList)
                    }
                }
            }

            override fun onServiceError(response: BaseResponse<ActListBean>) {
                dismissRefresh(refreshLayout)
                showToast(response.msg)
                loadsir.showCallback(ErrorCallback::class.java)
            }

            override fun onNetError(e: Throwable) {
                dismissRefresh(refreshLayout)
                loadsir.showCallback(ErrorCallback::class.java)
                ExceptionHandle.handleException(e)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared first, so only the first resume after a detail visit triggers a
        // reload, which restarts at page 1.
        if (isResume){
            isResume = false
            start()
        }

    }
}
