/*
 * Shows a paged list of appraisal topics for one category, taking the category id and screen title
 * from the launching Intent. Pull-to-refresh sets CURRENT_PAGE to 1 and load-more raises it by
 * one, then both call loadData; start and initData also show the loading state first. The
 * observer's callbacks fill the shared baseList that the adapter wraps, and switch loadsir between
 * its success, empty and error states. Tapping an item opens TestDetailsActivity with that item's
 * id and name, and coming back reloads the list from page 1.
 */
package com.prirerex.toob.ui.activity.test

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.prirerex.toob.R
import com.prirerex.toob.base.BaseActivity
import com.prirerex.toob.bean.AppraisalTopicListBean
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
import com.prirerex.toob.ui.adapter.test.TestListAdapter
import com.kingja.loadsir.core.LoadService
import kotlinx.android.synthetic.main.common_list_white_top10.*

/**
 * 测评列表
 */
class TestListActivity : BaseActivity() {

    // Sent to the API as appraisal_category_id, and stays 0 when the Intent has no extras.
    private var appraisalId = 0
    // Set only by an item click and cleared in onResume, so only a return from the details screen
    // reloads the list, not every resume.
    private var isResume = false
    private lateinit var loadsir: LoadService<Any>
    private var title = "测评"
    // The same list instance that the adapter was built with, so page 1 replaces its contents and
    // later pages append to it.
    private var baseList =
        ArrayList<AppraisalTopicListBean.DataBean>()
    private val mAdapter: TestListAdapter by lazy {
        TestListAdapter(
            baseList
        )
    }

    override fun layoutId() = R.layout.common_list_white_top10

    override fun initView() {
        // The lambda reruns initData, which shows the loading state and fetches the current page
        // again.
        loadsir = LoadServiceInit(refreshLayout) { initData() }
        val bundle = intent.extras
        if (bundle != null) {
            appraisalId = bundle.getInt("id")
            // Falls back to "测评" when the key is absent.
            title = bundle.getString("title", "测评")
        }
        mTopBar.setTitle(title)
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }

        refreshLayout.setOnRefreshListener {
            CURRENT_PAGE = 1
            loadData()
        }

        refreshLayout.setOnLoadMoreListener {
            CURRENT_PAGE++
            loadData()
        }

        recycler.apply {
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }
        mAdapter.setNbOnItemClickListener { adapter, _, position ->
            isResume = true
            val item = adapter.getItem(position) as AppraisalTopicListBean.DataBean
            val detailsBundle = Bundle()
            detailsBundle.putInt("id", item.id)
            detailsBundle.putString("title", item.name)
            startActivity(Intent(baseContext, TestDetailsActivity::class.java).putExtras(detailsBundle))
        }
    }

    // Restarts from page 1 with the loading state shown.
    override fun start() {
        CURRENT_PAGE = 1
        initData()
    }

    override fun initData() {
        loadsir.showCallback(LoadingCallback::class.java)
        loadData()
    }

    private fun loadData() {
        val commonMap = baseContext.getCommonMap().apply {
            put("appraisal_category_id", appraisalId)
            put("page", CURRENT_PAGE)
        }

        ApiServerResponse.getInstence()
            .appraisalList(commonMap,
                object : RetrofitObserver<BaseResponse<AppraisalTopicListBean>>(this) {
                    override fun onSuccess(response: BaseResponse<AppraisalTopicListBean>) {
                        dismissRefresh(refreshLayout)
                        // The loading state is cleared first, so on an empty first page the empty
                        // callback replaces the success state.
                        loadsir.showSuccess()
                        mAdapter.apply {
                            // The empty state is shown only on the first page; an empty later page
                            // takes the else branch and appends nothing.
                            if (response.data.data!!.isEmpty() && CURRENT_PAGE <= 1) {
                                loadsir.showCallback(EmptyCallback::class.java)
                            } else {
                                // With last_page 3, page 3 stops load-more, while page 2 calls
                                // setNoMoreData(false) to turn it back on after an earlier end.
                                if (CURRENT_PAGE >= response.data.last_page) {
                                    refreshLayout.finishLoadMoreWithNoMoreData()
                                } else {
                                    refreshLayout.setNoMoreData(false)
                                }
                                // Clearing only on page 1 lets refresh replace the list while
                                // load-more keeps earlier pages, so page 2's items follow page
                                // 1's.
                                if (CURRENT_PAGE == 1) baseList.clear()
                                baseList.addAll(response.data.data!!)
                                setList(baseList)
                            }
                        }
                    }

                    override fun onServiceError(response: BaseResponse<AppraisalTopicListBean>) {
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
        // The flag is reset before start runs, so each return from the details screen triggers
        // exactly one reload.
        if (isResume) {
            isResume = false
            start()
        }
    }

}
