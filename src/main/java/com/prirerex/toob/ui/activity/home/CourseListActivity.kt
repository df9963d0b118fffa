package com.prirerex.toob.ui.activity.home

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prirerex.toob.Constants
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
import com.prirerex.toob.net.loadCallBack.ErrorCallback
import com.prirerex.toob.net.loadCallBack.LoadingCallback
import com.prirerex.toob.ui.activity.SearchActivity
import com.prirerex.toob.ui.adapter.home.CourseListAdapter
import com.kingja.loadsir.core.LoadService
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import kotlinx.android.synthetic.main.common_list_white.*
import java.util.ArrayList

/*课程列表*/
class CourseListActivity : BaseActivity() {
    /**
     * Zero means no category filter: loadData only adds video_category_id when this is nonzero.
     */
    private var categoryId: Int = 0
    private var title: String = "课程列表"
    /**
     * Replaced by the text the search screen returns, then sent as the name parameter on every
     * later request, so paging and refresh keep the same filter.
     */
    private var search: String = ""
    override fun layoutId(): Int = R.layout.common_list_white
    private lateinit var loadsir: LoadService<Any>
    private var rightButton: QMUIAlphaImageButton? = null

    /**
     * Set when a course is opened so the list reloads from page one when this screen comes back to
     * the front.
     */
    private var isResume: Boolean = false

    /**
     * Shared with the adapter, which is built around this same list; loadData clears or appends to
     * it and then hands it back through setList.
     */
    private var baseList: ArrayList<CourseListBean.DataBean> = arrayListOf()
    private val mAdapter: CourseListAdapter by lazy { CourseListAdapter(baseList) }
    override fun initView() {
        // With no extras the defaults above stay, giving an unfiltered list titled 课程列表.
        intent.extras?.let {
            categoryId = it.getInt("id")
            title = it.getString("title", "课程列表")
            search = it.getString("search", "")
        }
        mTopBar.apply {
            setTitle(title)
            addLeftBackImageButton().setOnClickListener { finish() }
            // Opens the search screen with type 1 under request code RESULT_CODE_1, which
            // onActivityResult checks before reading the returned search text.
            rightButton = addRightImageButton(R.mipmap.ic_home_sousuo_black, R.id.right).also { imageButton ->
                imageButton.setOnClickListener {
                    val bundle = Bundle().apply {
                        putInt("type", 1)
                    }
                    this@CourseListActivity.startActivityForResult(Intent(baseContext, SearchActivity::class.java).putExtras(bundle),
                            Constants.RESULT_CODE_1)
                }
            }

        }
        //加载 状态
        // Retry goes through initData so the loading state shows while the request runs.
        loadsir = LoadServiceInit(refreshLayout) {
            //点击重试
            initData()
        }

        refreshLayout.apply {
            setOnRefreshListener {
                start()
            }
            // Moves the page counter forward and calls loadData directly instead of start, so
            // onSuccess appends to baseList rather than clearing it.
            setOnLoadMoreListener {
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
        mAdapter.setNbOnItemClickListener { adapter, view, position ->
            isResume = true
            val dataBean = adapter.getItem(position) as CourseListBean.DataBean
            val bundle = Bundle().apply {
                putInt("id", dataBean.id)
            }
            startActivity(Intent(baseContext, AVideoDetailsActivity::class.java).putExtras(bundle))
        }
    }



    /**
     * Resetting to page one makes onSuccess clear baseList first, so pull-to-refresh, a new search
     * and resuming all replace the list instead of adding to it.
     */
    override fun start() {
        CURRENT_PAGE = 1
        loadData()
    }

    /**
     * Unlike start, this covers the list with the loading view before the request, for the first
     * load and for a tap on retry.
     */
    override fun initData() {

        loadsir.showCallback(LoadingCallback::class.java)
        loadData()
    }

    private fun loadData() {
        val mMap = getCommonMap(baseContext)
        if (0 != categoryId) {
            mMap["video_category_id"] = categoryId
        }
        mMap["page"] = CURRENT_PAGE
        if ("" != search) {
            mMap["name"] = search
        }

        ApiServerResponse.getInstence().courseList(mMap, object : RetrofitObserver<BaseResponse<CourseListBean>>(this) {
            override fun onSuccess(response: BaseResponse<CourseListBean>) {
                dismissRefresh(findViewById(R.id.refreshLayout))
                loadsir.showSuccess()
                mAdapter.run {
                    // An empty first page shows the empty view; an empty later page still goes
                    // through the paging branch. For example, page 3 with last_page 3 ends
                    // load-more, while page 2 with last_page 5 turns it back on after an earlier
                    // end.
                    if (response.data.data!!.isEmpty() && CURRENT_PAGE <= 1) {
                        loadsir.showCallback(EmptyCallback::class.java)
                    } else {
                        if (CURRENT_PAGE >= response.data.last_page) {
                            refreshLayout.finishLoadMoreWithNoMoreData()
                        } else {
                            refreshLayout.setNoMoreData(false)
                        }
                        if (CURRENT_PAGE == 1) {
                            baseList.clear()
                        }
                        baseList.addAll(response.data.data!!)
                        setList(baseList)
                    }
                }
            }

            override fun onServiceError(response: BaseResponse<CourseListBean>) {
                dismissRefresh(findViewById(R.id.refreshLayout))
                // Both failure paths stop the refresh or load-more spinner and cover the list with
                // the error view, even when earlier pages were already shown.
                loadsir.showCallback(ErrorCallback::class.java)
            }

            override fun onNetError(e: Throwable) {
                dismissRefresh(findViewById(R.id.refreshLayout))
                loadsir.showCallback(ErrorCallback::class.java)
                ExceptionHandle.handleException(e)
            }
        })
    }


    override fun onResume() {
        super.onResume()
        // The flag is cleared before reloading, so later resumes, such as returning from the
        // background, do not fetch again.
        if (isResume) {
            isResume = false
            start()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Data is null when the search screen closes without sending a result, so the current
        // search and list stay as they are.
        if (requestCode == Constants.RESULT_CODE_1 && null != data) {
            search = data.getStringExtra("search")
            start()
        }
    }


}
