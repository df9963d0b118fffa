/*
 * Shows the user's score and a paged list of score-log rows fetched with scoreLog. CURRENT_PAGE is
 * shared by refresh, load-more and loadData in the same way as the contribution list, and rows
 * collect in baseList, which backs the adapter. Pressing btn only arms isResume, and the next
 * onResume then calls start to reload page 1 behind the loading overlay. Service errors also show
 * the server's message as a toast before the error overlay.
 */
package com.prirerex.toob.ui.activity.mine

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.prirerex.toob.R
import com.prirerex.toob.base.BaseActivity
import com.prirerex.toob.bean.ScoreLogBean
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
import com.prirerex.toob.ui.adapter.mine.MyPointAdapter
import com.kingja.loadsir.core.LoadService
import kotlinx.android.synthetic.main.activity_my_point.*

class MyPointActivity : BaseActivity() {


    override fun layoutId() = R.layout.activity_my_point

    private var point:String=""


    // Assigned in initView, and its retry action calls initData.
    private lateinit var loadsir: LoadService<Any>
    // Holds rows across pages and is cleared when page 1 arrives.
    private var baseList = ArrayList<ScoreLogBean.DataBean>()

    private val mAdapter by lazy {
        MyPointAdapter(baseList)
    }




    // Set by btn and consumed by onResume.
    private var isResume = false

    override fun initView() {

        refreshLayout.also {
            loadsir = LoadServiceInit(it) {
                //点击重试时触发的操作
                initData()
            }
        }
        mTopBar.setTitle("积分")

        mTopBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }


        /**
         * 下拉刷新监听
         */
        refreshLayout.setOnRefreshListener {
            // Unlike retry and start, refresh calls loadData directly, so no loading overlay
            // appears.
            CURRENT_PAGE = 1
            loadData()
        }
        /**
         * 加载更多监听
         */
        refreshLayout.setOnLoadMoreListener {
            // Raised before the request, so loadData asks for the next page.
            CURRENT_PAGE++
            loadData()
        }

        //初始化RecyclerView
        recycler.apply {
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(context)
            // Draws a divider between rows of the vertical list.
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
            adapter = mAdapter

        }

        // 1500ms 内的重复点击被忽略
        var lastClick = 0L
        btn.setOnClickListener {
            // The first press compares against 0 and arms. lastClick moves on every press, so a
            // press within 1500 ms of any earlier one does not arm.
            val time = System.currentTimeMillis() - lastClick
            lastClick = System.currentTimeMillis()
            if (time >= 1500) {
                // This does not reload anything yet; the reload waits until the activity resumes
                // again.
                isResume=true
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
        map["page"] = CURRENT_PAGE
        ApiServerResponse.getInstence().scoreLog(map,
            object :
                RetrofitObserver<BaseResponse<ScoreLogBean>>(this@MyPointActivity) {
                override fun onSuccess(response: BaseResponse<ScoreLogBean>) {
                    dismissRefresh(refreshLayout)
                    loadsir.showSuccess()

                    // The score is refreshed from every page's response, not only page 1.
                    jifen.text=response.data.score.toString()


                    mAdapter.apply {
                        // An empty page counts as no data only on page 1. A later empty page
                        // appends nothing but can still end load-more.
                        if (response.data.data!!.isEmpty() && CURRENT_PAGE <= 1) {
                            loadsir.showCallback(EmptyCallback::class.java)
                        } else {
                            // E.g. page 4 with last_page 4 ends load-more, while page 1 of 4
                            // clears any earlier no-more-data flag.
                            if (CURRENT_PAGE >= response.data.last_page) {
                                refreshLayout.finishLoadMoreWithNoMoreData()
                            } else {
                                refreshLayout.setNoMoreData(false)
                            }
                            // Page 1 replaces the existing rows, so a refresh does not duplicate
                            // them.
                            if (CURRENT_PAGE == 1) {
                                baseList.clear()
                            }

                            baseList.addAll(response.data.data!!)
                            setList(baseList)

                        }
                    }
                }

                override fun onServiceError(response: BaseResponse<ScoreLogBean>) {


                    dismissRefresh(refreshLayout)
                    // Shows the server's msg field as a toast before the error overlay appears.
                    showToast(this@MyPointActivity, response.msg)
                    loadsir.showCallback(ErrorCallback::class.java)
                }

                override fun onNetError(e: Throwable) {
                    dismissRefresh(refreshLayout)
                    loadsir.showCallback(ErrorCallback::class.java)
                    ExceptionHandle.handleException(e)

                }
            })
    }


    // Reloads from page 1 once after btn armed it.
    override fun onResume() {
        super.onResume()
        if (isResume) {
            isResume = false
            // start resets CURRENT_PAGE to 1 and goes through initData, so the loading overlay
            // shows during the reload.
            start()
        }


    }


}
