/*
 * Shows a paged list of messages for the one category whose type and title MsgSecondActivity
 * receives in its intent extras. Pull-to-refresh resets CURRENT_PAGE to 1 and load-more increments
 * it, and both go through initData, which shows the loading view and calls loadData with the page
 * and type. On success, an empty first page shows the empty view. Otherwise the code sets the
 * no-more-data state from last_page, replaces the list on page 1 and appends on later pages.
 */
package com.prirerex.toob.ui.activity.home

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prirerex.toob.R
import com.prirerex.toob.base.BaseActivity
import com.prirerex.toob.bean.CommitListBean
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
import com.prirerex.toob.ui.adapter.home.MsgSecondAdapter
import com.kingja.loadsir.core.LoadService
import kotlinx.android.synthetic.main.common_list_top10.*

class MsgSecondActivity : BaseActivity() {
    private lateinit var loadsir: LoadService<Any>
    private var type = 0
    override fun initView() {
        loadsir = refreshLayout.LoadServiceInit {
            initData()
        }
        val extras = intent.extras
        if (extras != null) {
            // If "type" is missing, getInt yields 0, and 0 is what gets sent as the request type.
            type = extras.getInt("type")
            // title is nullable because getString can return null, so a missing extra reaches
            // setTitle as null.
            title = extras.getString("title")
        }
        mTopBar.setTitle(title)
        mTopBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        refreshLayout.setOnRefreshListener {
            CURRENT_PAGE = 1
            initData()
        }
        refreshLayout.setOnLoadMoreListener {
            // The page number is raised before the request, so loadData asks for the next page.
            CURRENT_PAGE++
            initData()
        }
        val recycler = findViewById<RecyclerView>(R.id.recycler)
        recycler.setHasFixedSize(true)
        recycler.isNestedScrollingEnabled = false
        recycler.layoutManager = LinearLayoutManager(recycler.context)
        recycler.adapter = mAdapter
        mAdapter.setNbOnItemClickListener {
                _, _, _ ->
            isResume = true
        }
    }

    override fun start() {
        CURRENT_PAGE = 1
        initData()
    }

    override fun layoutId(): Int {
        return R.layout.common_list_top10
    }

    override fun initData() {
        loadsir.showCallback(LoadingCallback::class.java)
        loadData()
    }

    // The lazy adapter reads baseList only on first use in initView, after the property
    // initializers have run.
    private val mAdapter: MsgSecondAdapter by lazy { MsgSecondAdapter(baseList) }
    private var baseList = arrayListOf<CommitListBean.DataBean>()
    private var title: String? = ""
    private fun loadData() {
        val map = getCommonMap(baseContext)
        map["page"] = CURRENT_PAGE
        map["type"] = type
        ApiServerResponse.getInstence().messageList(
            map,
            object : RetrofitObserver<BaseResponse<CommitListBean>>(this@MsgSecondActivity) {

                override fun onSuccess(data: BaseResponse<CommitListBean>) {
                    dismissRefresh(refreshLayout)
                    loadsir.showSuccess()
                    // The empty view appears only on page 1; an empty later page goes to the else
                    // branch and appends nothing.
                    if (data.data.data!!.isEmpty() && CURRENT_PAGE <= 1) {
                        loadsir.showCallback(
                            EmptyCallback::class.java
                        )
                    } else {
                        when {
                            // Example: with last_page 3, page 3 stops load-more, while page 2
                            // calls setNoMoreData(false) so load-more works again after an earlier
                            // end or a refresh.
                            CURRENT_PAGE >= data.data.last_page -> {
                                refreshLayout.finishLoadMoreWithNoMoreData()
                            }
                            else -> {
                                refreshLayout.setNoMoreData(false)
                            }
                        }

                        // Page 1 replaces the list and later pages append; for example, 10 items
                        // plus a second page of 10 gives 20 rows.
                        if (CURRENT_PAGE == 1) {
                            baseList.clear()
                        }
                        baseList.addAll(data.data.data!!)
                        mAdapter.setList(baseList)
                    }
                }


                override fun onServiceError(data: BaseResponse<CommitListBean>) {
                    dismissRefresh(refreshLayout)
                    showToast(this@MsgSecondActivity, data.msg)
                    loadsir.showCallback(ErrorCallback::class.java)
                }

                override fun onNetError(e: Throwable) {
                    dismissRefresh(refreshLayout)
                    loadsir.showCallback(ErrorCallback::class.java)
                    ExceptionHandle.handleException(e)
                }
            })
    }

    private var isResume = false
    override fun onResume() {
        super.onResume()
        // The flag is cleared as soon as it is read, so each tap causes a single reload on the
        // following resume.
        if (isResume) {
            isResume = false
            start()
        }
    }
}
