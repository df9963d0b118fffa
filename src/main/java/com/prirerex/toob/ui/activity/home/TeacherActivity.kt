/*
 * Shows a paged, searchable list of lecturers with pull-to-refresh and load-more. loadData sends
 * CURRENT_PAGE plus an optional name filter and merges each page into baseList. LoadService
 * switches the screen between the loading, empty, error and content views. start() resets to page
 * 1 and shows the loading view. It runs when a search term returns from SearchActivity, and again
 * on the first onResume after a list item opened a detail page.
 */
package com.prirerex.toob.ui.activity.home

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.prirerex.toob.Constants
import com.prirerex.toob.R
import com.prirerex.toob.base.BaseActivity
import com.prirerex.toob.bean.LecturerListBean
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
import com.prirerex.toob.ui.activity.SearchActivity
import com.prirerex.toob.ui.adapter.home.TeacherAdapter
import com.kingja.loadsir.core.LoadService
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import kotlinx.android.synthetic.main.common_list_white.*

/**
 * Description: <名师页面><br>
 */
class TeacherActivity : BaseActivity() {

    private lateinit var loadsir: LoadService<Any>

    // Set when a list item opens a detail screen, so the next onResume reloads from page 1; that
    // onResume then clears it.
    private var isResume = false

    private var rightButton:QMUIAlphaImageButton?=null
    // Name filter; when it is empty, no "name" field is sent. It starts from the "search" extra
    // and is replaced by each returned search term.
    private var search = ""

    private var baseList = ArrayList<LecturerListBean.DataBean>()

    private val mAdapter by lazy { TeacherAdapter(baseList) }


    override fun initView() {
        // The retry lambda calls initData, which shows the loading view but keeps CURRENT_PAGE,
        // unlike start().
        loadsir = LoadServiceInit(refreshLayout) {
            initData()
        }
        intent.extras?.let {
            search = it.getString("search", "")
        }
        //标题栏
        mTopBar.setTitle("名师")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        rightButton = mTopBar.addRightImageButton(R.mipmap.ic_home_sousuo_black, R.id.right)
        rightButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val bundle = Bundle()
                bundle.putInt("type",2)
                // Starts the search screen under Constants.RESULT_CODE_1, the code
                // onActivityResult checks before it reads the returned term.
                startActivityForResult(Intent(baseContext, SearchActivity::class.java).putExtras(bundle),
                    Constants.RESULT_CODE_1)
            }

        })
        refreshLayout.setOnRefreshListener {
            // Refresh restarts at page 1 without the loading view, so loadData's first-page branch
            // replaces the list.
            CURRENT_PAGE = 1
            loadData()
        }
        refreshLayout.setOnLoadMoreListener {
            // Load-more advances the page before the request, so loadData asks for the page it is
            // about to append.
            CURRENT_PAGE++
            loadData()
        }
        recycler.run {
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(
                DividerItemDecoration(
                    context,
                    DividerItemDecoration.VERTICAL
                )
            )
            adapter = mAdapter
        }
        mAdapter.setNbOnItemClickListener { adapter, _, position ->
            isResume = true
            val bean = adapter.getItem(position) as LecturerListBean.DataBean
            var bundle = Bundle()
            bundle.putInt("id",bean.id)
            startActivity(Intent(baseContext, TeacherDetailsActivity::class.java).putExtras(bundle))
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
        var map = getCommonMap(baseContext)
        map["page"] = CURRENT_PAGE
        if ("" != search) {
            map["name"] = search
        }
        ApiServerResponse.getInstence().lecturerList(map, object : RetrofitObserver<BaseResponse<LecturerListBean>>(this) {
            override fun onSuccess(data: BaseResponse<LecturerListBean>) {
                dismissRefresh(refreshLayout)
                // The content view shows first and gives way to the empty view only when page 1
                // returns nothing. An empty later page falls through and appends nothing.
                loadsir.showSuccess()
                data.data.data!!.let {
                    if (it.isEmpty() && CURRENT_PAGE <= 1) {
                        //空页面
                        loadsir.showCallback(EmptyCallback::class.java)
                    } else {
                        // With last_page 3, loading page 3 ends load-more with the no-more-data
                        // footer, while loading page 2 re-enables load-more.
                        if (CURRENT_PAGE >= data.data.last_page) refreshLayout.finishLoadMoreWithNoMoreData() else refreshLayout.setNoMoreData(false)
                        // Page 1 clears the items collected so far, so a refresh or a new search
                        // replaces the list instead of adding to it. Later pages add onto
                        // baseList, and the whole list is handed to the adapter.
                        if (1 == CURRENT_PAGE) {
                            baseList.clear()
                        }
                        baseList.addAll(data.data.data!!)
                        mAdapter.setList(baseList)
                    }
                }
            }

            override fun onServiceError(error: BaseResponse<LecturerListBean>) {
                dismissRefresh(refreshLayout)
                showToast(this@TeacherActivity, error.msg)
                loadsir.showCallback(ErrorCallback::class.java)
            }

            override fun onNetError(ex: Throwable) {
                dismissRefresh(refreshLayout)
                loadsir.showCallback(ErrorCallback::class.java)
                ExceptionHandle.handleException(ex)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before the reload, so later resumes that did not come from a detail
        // screen do not refetch.
        if (isResume) {
            isResume = false
            start()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is not checked: any Intent returned under this request code replaces the
        // search term and restarts from page 1.
        if (requestCode == Constants.RESULT_CODE_1&& null != data) {
            search=data.getStringExtra("search")
            //刷新
            start()
        }
    }

    override fun layoutId(): Int {
        return R.layout.common_list_white
    }
}
