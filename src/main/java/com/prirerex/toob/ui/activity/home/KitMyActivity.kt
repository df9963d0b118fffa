/*
 * Shows a paged, pull-to-refresh list of questions fetched with the user id stored under
 * SP_KEY_USER_ID, and opens a question's detail screen when a row is tapped. It reuses
 * KitLateAdapter for the rows. initView wires up the refresh layout, the list and row clicks.
 * start and initData show the loading state and then call loadData. loadData fetches CURRENT_PAGE
 * and shows the empty state, fills baseList, or shows the error state. A row tap sets a flag so
 * that the list reloads from page 1 when the screen resumes.
 */
package com.prirerex.toob.ui.activity.home

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.prirerex.toob.R
import com.prirerex.toob.base.BaseActivity
import com.prirerex.toob.bean.QuesListBean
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
import com.prirerex.toob.ui.adapter.home.KitLateAdapter
import com.prirerex.toob.utils.MMKVUtil
import com.kingja.loadsir.core.LoadService
import kotlinx.android.synthetic.main.common_list_top10.*

/**
 * 我的提问
 */
class KitMyActivity : BaseActivity() {
    override fun layoutId() = R.layout.common_list_top10
    //进入详情页
    private var isResume = false

    private var id_2 = 0
    private var title = ""


    // Assigned at the start of initView, so initData and the response callbacks can only run after
    // initView.
    private lateinit var loadsir: LoadService<Any>

    public override fun initView() {
        //初始化Loadsir
        loadsir = LoadServiceInit(refreshLayout){ initData() }

        //设置标题
        mTopBar.setTitle("我的提问")
        //添加左侧返回图片按钮以及点击事件
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }

        // A refresh restarts at page 1 without the loading state; the page-1 branch in onSuccess
        // then replaces the rows.
        refreshLayout.setOnRefreshListener {
            CURRENT_PAGE = 1
            loadData()
        }
        // The page number is incremented before loadData, so the response for the next page is
        // appended to the rows already shown.
        refreshLayout.setOnLoadMoreListener {
            CURRENT_PAGE++
            loadData()
        }
        recycler.apply {
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
            adapter = mAdapter
        }
        //点击事件
        mAdapter.setNbOnItemClickListener { adapter, view, position ->
            isResume = true
            // The tapped row is cast to the list's item type, and only its id is handed to the
            // detail screen, under the key "id".
            val bean = (adapter.getItem(position)) as QuesListBean.DataBean
            val bundle = Bundle()
            bundle.putInt("id", bean.id)
            //传id跳转KitDetailsActivity
            startActivity(
                Intent(baseContext, KitDetailsActivity::class.java).putExtras(bundle)
            )
        }
    }

    // Resets to page 1 and goes through initData, so the loading state shows before the request.
    override fun start() {
        CURRENT_PAGE = 1
        initData()
    }

    private var baseList = ArrayList<QuesListBean.DataBean>()

    // The adapter is built on baseList, the same list that onSuccess clears and appends to.
    private val mAdapter by lazy { KitLateAdapter(baseList) }

    public override fun initData() {
        //开始网络请求Loading 页面到列表
        loadsir.showCallback(LoadingCallback::class.java)
        loadData()
    }

    private fun loadData() {
        val map = getCommonMap(baseContext)
        // The page number is read from CURRENT_PAGE when the request is built, while the callbacks
        // read it again when the response arrives.
        map["page"] = CURRENT_PAGE
        // The stored user id is sent with every page request.
        map["user_id"] = MMKVUtil.decodeInt("SP_KEY_USER_ID")!!
        // Sends the common parameters, page and user_id to questionsList, which is a different
        // endpoint from the recently viewed screen's.
        ApiServerResponse.getInstence().questionsList(
            map,
            object : RetrofitObserver<BaseResponse<QuesListBean>>(this) {
                override fun onSuccess(response: BaseResponse<QuesListBean>) {
                    dismissRefresh(refreshLayout)
                    loadsir.showSuccess()
                    mAdapter.apply {
                        // Only an empty first page shows the empty state; an empty later page
                        // appends nothing and is still checked against last_page.
                        if (response.data.data!!.isEmpty() && CURRENT_PAGE <= 1) {
                            loadsir.showCallback(EmptyCallback::class.java)
                        } else {
                            // For example, with last_page 2, the response for page 2 ends
                            // load-more, while the response for page 1 keeps it open.
                            if (CURRENT_PAGE >= response.data.last_page) {
                                //数据全部加载完毕
                                refreshLayout.finishLoadMoreWithNoMoreData()
                            } else {
                                //成功获取更多数据
                                refreshLayout.setNoMoreData(false)
                            }
                            // Page 1 replaces the old rows, so a refresh or resume does not list a
                            // question twice.
                            if (CURRENT_PAGE == 1) {
                                baseList.clear()
                            }
                            baseList.addAll(response.data.data!!)

                            setList(baseList)
                        }
                    }
                }

                // The server's message is shown as a toast, and the list area switches to the
                // error state.
                override fun onServiceError(response: BaseResponse<QuesListBean>) {
                    dismissRefresh(refreshLayout)
                    showToast(this@KitMyActivity, response.msg)
                    loadsir.showCallback(ErrorCallback::class.java)
                }

                // A network failure shows the same error state without a toast and passes the
                // exception to ExceptionHandle.
                override fun onNetError(e: Throwable) {
                    dismissRefresh(refreshLayout)
                    loadsir.showCallback(ErrorCallback::class.java)
                    ExceptionHandle.handleException(e)
                }
            })

    }

    // Only a return after a row tap restarts from page 1; any other resume leaves the rows and
    // page as they were.
    override fun onResume() {
        super.onResume()
        if (isResume) {
            isResume = false
            start()
        }

    }

}
