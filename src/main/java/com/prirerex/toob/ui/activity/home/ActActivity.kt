/*
 * Shows a paged list of activities with pull-to-refresh and load-more, opens a detail screen for
 * the tapped item, and offers a "我的" button in the top bar. Every load goes through loadData,
 * which sends the shared CURRENT_PAGE as "page" and merges the result into baseList, clearing it
 * first on page 1. initData adds the full-screen loading view, while refresh and load-more only
 * change the page number and call loadData. The LoadService around refreshLayout switches between
 * the loading, empty, error and content views, and its retry runs initData again.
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
 * 活动列表页面
 **/
class ActActivity : BaseActivity() {

    private var id_2 = 0
    //从详情页返回时重新加载列表
    private var isResume = false
    private lateinit var loadsir: LoadService<Any>
    private var title = ""
    // Backing list given to the adapter; it holds every page loaded so far, and each success
    // passes the whole list to setList.
    private var baseList = ArrayList<ActListBean.DataBean>()

    private val mAdapter by lazy { ActAdapter(baseList) }

    override fun initView() {
        // Retry shows the loading view again and reloads whatever CURRENT_PAGE currently holds,
        // because initData does not reset it.
        loadsir = LoadServiceInit(refreshLayout) {
            initData()
        }

        mTopBar.setTitle("活动")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        mTopBar.addRightTextButton("我的", R.id.right).setOnClickListener {
            startActivity(Intent(baseContext, ActMyActivity::class.java))
        }

        refreshLayout.setOnRefreshListener {
            // Refresh restarts at page 1, so the next successful response clears baseList before
            // adding its items.
            CURRENT_PAGE = 1
            loadData()
        }
        refreshLayout.setOnLoadMoreListener {
            // The page number is raised before the request; for example, with page 2 shown,
            // load-more requests page 3.
            CURRENT_PAGE += 1
            loadData()
        }

        recycler.run {
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }

        mAdapter.setNbOnItemClickListener { adapter, _, position ->
            isResume = true
            val bean = adapter.getItem(position) as ActListBean.DataBean
            val bundle = Bundle()
            bundle.putInt("id", bean.id)
            startActivity(Intent(baseContext, ActDetailsActivity::class.java).putExtras(bundle))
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
        val commonMap = getCommonMap(baseContext)
        commonMap["page"] = CURRENT_PAGE

        ApiServerResponse.getInstence()
            .activityList(
                commonMap,
                object : RetrofitObserver<BaseResponse<ActListBean>>(this) {

                    override fun onSuccess(response: BaseResponse<ActListBean>) {
                        dismissRefresh(refreshLayout)
                        loadsir.showSuccess()
                        // An empty first page shows the empty view; an empty later page goes to
                        // the else branch and appends nothing.
                        if (response.data.data!!.isEmpty() && CURRENT_PAGE <= 1) {
                            loadsir.showCallback(EmptyCallback::class.java)
                        } else {
                            // With last_page 3, reaching page 3 turns off load-more; on an earlier
                            // page the no-more flag is cleared, which is needed after a refresh if
                            // the end had been reached before.
                            if (CURRENT_PAGE >= response.data.last_page) {
                                refreshLayout.finishLoadMoreWithNoMoreData()
                            } else {
                                refreshLayout.setNoMoreData(false)
                            }
                            if (CURRENT_PAGE == 1) {
                                baseList.clear()
                            }
                            baseList.addAll(response.data.data!!)
                            mAdapter.setList(baseList)
                        }
                    }

                    override fun onServiceError(response: BaseResponse<ActListBean>) {
                        dismissRefresh(refreshLayout)
                        showToast(response.msg)
                        // Any server or network error replaces the whole list with the error view,
                        // even when only a load-more page failed.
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
        // The flag is cleared before start, so each return reloads only once, and start resets to
        // page 1 and shows the loading view.
        if (isResume) {
            isResume = false
            start()
        }
    }

    override fun layoutId(): Int {
        return R.layout.common_list_top10
    }

}
