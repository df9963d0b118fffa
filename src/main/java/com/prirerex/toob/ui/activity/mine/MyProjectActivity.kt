/*
 * Lists the user's courses page by page and opens a course's video detail screen when one is
 * tapped. initView wires the top bar, refresh layout, list and adapter. start and pull-to-refresh
 * reset CURRENT_PAGE to 1 and go through initData, which shows the loading state before calling
 * loadData, while load-more raises the page and calls loadData directly so the current list stays
 * visible. loadData's observer appends each page to baseList, the list the adapter was built on,
 * and switches the LoadService between success, empty and error states.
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
 * @Description: 我的课程
 */
class MyProjectActivity : BaseActivity() {

    override fun layoutId(): Int = R.layout.common_list_white

    private var isResume = false
    private var title = ""
    private var id_2 = 0

    private var baseList = arrayListOf<CourseListBean.DataBean>()
    private lateinit var loadsir: LoadService<Any>

    private var rightButton: QMUIAlphaImageButton? = null
    // Lazy, so it is created on first use in initView, over the same baseList that loadData fills.
    private val mAdapter: MyProjectAdapter by lazy { MyProjectAdapter(baseList) }

    override fun initView() {
        // Wraps refreshLayout in a LoadService and hands it initData as its callback.
        loadsir = LoadServiceInit(refreshLayout) { initData() }

        mTopBar.setTitle("我的课程")

        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        refreshLayout.setOnRefreshListener {
            CURRENT_PAGE = 1
            initData()
        }
        refreshLayout.setOnLoadMoreListener {
            // The page is raised before the request is sent, so loadData always asks for the page
            // after the last one requested.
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
                // Only the course id is passed to the detail screen, under the key "id".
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
        // The loading state covers the list until one of the observer callbacks below replaces it.
        loadsir.showCallback(LoadingCallback::class.java)
        loadData()
    }

    private fun loadData() {
        val map = getCommonMap(baseContext)
        map["page"] = CURRENT_PAGE
        ApiServerResponse.getInstence().myCourseList(map,
            object : RetrofitObserver<BaseResponse<CourseListBean>>(this) {
                override fun onSuccess(response: BaseResponse<CourseListBean>) {
                    dismissRefresh(refreshLayout)
                    loadsir.showSuccess()

                    // An empty result counts as the empty state only on the first page, and the
                    // early return leaves baseList unchanged; an empty later page falls through.
                    if (response.data.data!!.isEmpty() && CURRENT_PAGE <= 1) {

                        loadsir.showCallback(EmptyCallback::class.java)
                        return
                    }
                    // With last_page 3, loading page 3 marks the footer as having no more data,
                    // while page 2 calls setNoMoreData(false), which re-enables load-more after a
                    // refresh.
                    if (CURRENT_PAGE >= response.data.last_page) {
                        refreshLayout.finishLoadMoreWithNoMoreData()
                    } else {
                        refreshLayout.setNoMoreData(false)
                    }

                    // Page 1 replaces the list instead of appending, so a refresh after pages 1 to
                    // 3 clears them before adding the new first page.
                    if (CURRENT_PAGE == 1) {
                        baseList.clear()
                    }

                    baseList.addAll(response.data.data!!)
                    mAdapter.setList(baseList)
                }

                override fun onServiceError(response: BaseResponse<CourseListBean>) {
                    dismissRefresh(refreshLayout)
                    // Service and network errors both show the error state; only the network path
                    // also passes the throwable to ExceptionHandle.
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
        // On first launch the flag is false, so this adds no extra load; it is cleared before
        // start so each tap causes one reload.
        if (isResume) {
            isResume = false
            start()
        }
    }
}
