/*
 * Shows a paged list of appraisal history entries of one type in a pull-to-refresh RecyclerView.
 * getInstance stores the type in the arguments, and initView reads it back. initView also sets up
 * the LoadSir state view, the refresh and load-more listeners, and the item click that opens
 * TestDetailsActivity. lazyLoad and both listeners all go through loadData, which sends the type
 * and CURRENT_PAGE. Refresh resets CURRENT_PAGE and load-more increments it, so the success
 * callback uses it to decide whether to clear or append baseList.
 */
package com.prirerex.toob.ui.fragment.test

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.prirerex.toob.R
import com.prirerex.toob.base.BaseFragment
import com.prirerex.toob.bean.AppraisalHistoryListBean
import com.prirerex.toob.ext.LoadServiceInit
import com.prirerex.toob.getCommonMap
import com.prirerex.toob.net.ApiServerResponse
import com.prirerex.toob.net.BaseResponse
import com.prirerex.toob.net.RetrofitObserver
import com.prirerex.toob.net.exception.ExceptionHandle
import com.prirerex.toob.net.loadCallBack.EmptyCallback
import com.prirerex.toob.net.loadCallBack.ErrorCallback
import com.prirerex.toob.net.loadCallBack.LoadingCallback
import com.prirerex.toob.showToast
import com.prirerex.toob.ui.activity.test.TestDetailsActivity
import com.prirerex.toob.ui.adapter.test.TestHisAdapter
import com.kingja.loadsir.core.LoadService
import com.zj.singclick.SingleClick
import kotlinx.android.synthetic.main.common_list_white_top10.*

class TestHisFragment : BaseFragment(), View.OnClickListener {
    // Set in initView from the "type" argument and sent with every request.
    private var type = 0

    // Holds every page loaded so far and is handed to the adapter on each success.
    private var baseList = ArrayList<AppraisalHistoryListBean.DataBean>()
    private val mAdapter by lazy { TestHisAdapter(baseList) }
    override fun lazyLoad() {
        loadsir.showCallback(LoadingCallback::class.java)
        loadData()
    }

    @SingleClick
    override fun onClick(v: View) {
        when (v.id) {
            else -> {}
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.common_list_white_top10
    }

    override fun initView() {
        type = requireArguments().getInt("type")
        // Retrying from the error or empty view calls lazyLoad, which requests the current
        // CURRENT_PAGE again rather than resetting it.
        loadsir = LoadServiceInit(refreshLayout) { lazyLoad() }
        refreshLayout.setOnRefreshListener {
            // Resetting to page 1 makes onSuccess clear baseList before adding the fresh results.
            CURRENT_PAGE = 1
            loadData()
        }
        refreshLayout.setOnLoadMoreListener {
            CURRENT_PAGE++
            loadData()
        }
        recycler.setHasFixedSize(true)
        recycler.isNestedScrollingEnabled = false
        recycler.layoutManager = LinearLayoutManager(recycler.context)
        recycler.adapter = mAdapter

        // The item is passed on to the details screen as the extras "id" and "title".
        mAdapter.setOnItemClickListener { adapter, _, position ->
            val item = adapter.getItem(position) as AppraisalHistoryListBean.DataBean
            val bundle = Bundle()
            bundle.putInt("id", item.id)
            bundle.putString("title", item.name)
            startActivity(
                Intent(context, TestDetailsActivity::class.java)
                    .putExtras(
                        bundle
                    )
            )
        }
    }

    private fun loadData() {
        // Throws if the fragment is no longer attached to a context.
        val map = context!!.getCommonMap()
        map["type"] = type
        map["page"] = CURRENT_PAGE
        ApiServerResponse.getInstence()
            .AppraisalHistoryList(map,
                object : RetrofitObserver<BaseResponse<AppraisalHistoryListBean>>(
                    this
                ) {
                    override fun onSuccess(response: BaseResponse<AppraisalHistoryListBean>) {
                        dismissRefresh(refreshLayout)
                        loadsir.showSuccess()
                        // The empty view is used only on the first page. An empty later page falls
                        // through and appends nothing.
                        if (response.data.data!!.isEmpty() && CURRENT_PAGE <= 1) {
                            loadsir.showCallback(EmptyCallback::class.java)
                            return
                        } else {
                            // For example, page 2 with last_page 2 disables load-more, while page
                            // 1 with last_page 3 re-enables it.
                            if (CURRENT_PAGE >= response.data.last_page) {
                                refreshLayout.finishLoadMoreWithNoMoreData() //加载更多时，如果没有更多了，则显示没有更多数据
                            } else {
                                refreshLayout.setNoMoreData(false) //恢复上拉状态
                            }
                            if (CURRENT_PAGE == 1) {
                                baseList.clear()
                            }
                            baseList.addAll(response.data.data!!)
                            mAdapter.setList(baseList)
                        }
                    }

                    // The server's message is shown as a toast and the error view replaces the
                    // list.
                    override fun onServiceError(response: BaseResponse<AppraisalHistoryListBean>) {
                        dismissRefresh(refreshLayout)
                        showToast(response.msg)
                        loadsir.showCallback(ErrorCallback::class.java)
                    }

                    override fun onNetError(e: Throwable) {
                        dismissRefresh(refreshLayout)
                        loadsir.showCallback(ErrorCallback::class.java)
                        ExceptionHandle.handleException(e)
                    }

                }
            )
    }

    // Assigned in initView, so lazyLoad must not run before initView.
    private lateinit var loadsir: LoadService<Any>


    companion object {
        fun getInstance(type: Int): TestHisFragment {
            val mFragment = TestHisFragment()
            val bundle = Bundle()
            // The bundle is attached before putInt, but it is the same object, so the type still
            // reaches the arguments.
            mFragment.arguments = bundle
            bundle.putInt("type", type)
            return mFragment
        }
    }
}
