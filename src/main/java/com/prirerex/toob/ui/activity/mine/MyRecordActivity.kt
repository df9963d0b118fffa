/*
 * Lists the user's records page by page with the same course adapter, and opens the video detail
 * screen for a tapped entry. initView sets up the top bar, refresh layout and list. A full reload
 * (start, pull-to-refresh) sets CURRENT_PAGE to 1 and shows the loading state through initData.
 * Load-more raises the page and calls loadData without the overlay. loadData requests myRecord and
 * merges each result into baseList, which backs the adapter, then picks the LoadService state.
 * Returning from a tapped entry triggers a reload from page 1 through the isResume flag in
 * onResume.
 */
package com.prirerex.toob.ui.activity.mine

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.prirerex.toob.R
import com.prirerex.toob.base.BaseActivity
import com.prirerex.toob.bean.CourseListBean
import com.prirerex.toob.ext.LoadServiceInit
import com.prirerex.toob.ext.setNbOnItemClickListener
import com.prirerex.toob.getCommonMap
import com.prirerex.toob.net.ApiServerResponse
import com.prirerex.toob.net.BaseResponse
import com.prirerex.toob.net.RetrofitObserver
import com.prirerex.toob.net.exception.ExceptionHandle
import com.prirerex.toob.net.loadCallBack.EmptyCallback
import com.prirerex.toob.net.loadCallBack.LoadingCallback
import com.prirerex.toob.ui.activity.home.AVideoDetailsActivity
import com.prirerex.toob.ui.adapter.mine.MyProjectAdapter
import com.kingja.loadsir.core.LoadService
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import kotlinx.android.synthetic.main.common_list_white.*

/**
 * @Description: 我的记录
 */
class MyRecordActivity : BaseActivity() {

    override fun layoutId(): Int = R.layout.common_list_white

    private var isResume = false
    private var title = ""
    private var id_2 = 0

    private var baseList = arrayListOf<CourseListBean.DataBean>()
    private lateinit var loadsir: LoadService<Any>

    private var rightButton: QMUIAlphaImageButton? = null
    // Built lazily over baseList, so rows come from the same list that loadData clears and
    // extends.
    private val mAdapter: MyProjectAdapter by lazy { MyProjectAdapter(baseList) }

    override fun initView() {
        // Gives the LoadService the refresh layout to cover, and initData as its callback.
        loadsir = LoadServiceInit(refreshLayout) { initData() }

        mTopBar.setTitle("我的记录")

        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        refreshLayout.setOnRefreshListener {
            CURRENT_PAGE = 1
            initData()
        }
        refreshLayout.setOnLoadMoreListener {
            // Raised before the request; the next response is read against this new value of
            // CURRENT_PAGE.
            CURRENT_PAGE = CURRENT_PAGE + 1
            loadData()
        }
        recycler.setHasFixedSize(true)
        recycler.isNestedScrollingEnabled = false


        recycler.layoutManager = LinearLayoutManager(recycler.context)
        recycler.adapter = mAdapter

        mAdapter.setNbOnItemClickListener { adapter, view, position ->
            isResume = true
            val bean = adapter.getItem(position) as CourseListBean.DataBean
            Bundle().apply {
                putInt("id", bean.id)
            }.let {
                startActivity(
                    Intent(baseContext, AVideoDetailsActivity::class.java)
                        .putExtras(it)
                )
            }
        }
    }

    override fun start() {
        CURRENT_PAGE = 1
        initData()
    }

    override fun initData() {
        // Shown before the request and replaced by success, empty or error in the observer.
        loadsir.showCallback(LoadingCallback::class.java)
        loadData()
    }

    private fun loadData() {
        val map = getCommonMap(baseContext)
        map["page"] = CURRENT_PAGE
        ApiServerResponse.getInstence().myRecord(map,
            object : RetrofitObserver<BaseResponse<CourseListBean>>(this) {
                override fun onSuccess(response: BaseResponse<CourseListBean>) {
                    dismissRefresh(refreshLayout)
                    loadsir.showSuccess()

                    // Only an empty first page shows the empty state; returning here skips the
                    // no-more-data check and keeps baseList as it was.
                    if (response.data.data!!.isEmpty() && CURRENT_PAGE <= 1) {

                        loadsir.showCallback(EmptyCallback::class.java)
                        return
                    }
                    // For example, with last_page 2, page 2 ends load-more and page 1 re-allows
                    // it.
                    if (CURRENT_PAGE >= response.data.last_page) {
                        refreshLayout.finishLoadMoreWithNoMoreData()
                    } else {
                        refreshLayout.setNoMoreData(false)
                    }

                    // A first-page result clears the earlier items, so a refresh does not append
                    // onto old pages.
                    if (CURRENT_PAGE == 1) {
                        baseList.clear()
                    }

                    baseList.addAll(response.data.data!!)
                    mAdapter.setList(baseList)
                }

                override fun onServiceError(response: BaseResponse<CourseListBean>) {
                    dismissRefresh(refreshLayout)
                    // The error state replaces the list both here and on a network error, which is
                    // also passed to ExceptionHandle.
                    loadsir.showCallback(com.prirerex.toob.net.loadCallBack.ErrorCallback::class.java)
                }

                override fun onNetError(e: Throwable) {
                    dismissRefresh(refreshLayout)
                    loadsir.showCallback(com.prirerex.toob.net.loadCallBack.ErrorCallback::class.java)
                    ExceptionHandle.handleException(e)
                }


            })
    }

    override fun onResume() {
        super.onResume()
        // Reloads only after a tap on an entry; the flag is reset first so each return causes one
        // reload.
        if (isResume) {
            isResume = false
            start()
        }
    }
}
