/*
 * Shows the user's team totals and member list from the myTeam request. start sets CURRENT_PAGE to
 * 1 and calls initData, which switches the loadsir wrapper to its loading view and then calls
 * loadData. On success, loadData writes count and download_count into the two labels, then either
 * replaces the list or shows the empty view. Service and network errors show the error view. An
 * item click sets isResume, so the next onResume runs start again and reloads from page 1.
 */
package com.prirerex.toob.ui.activity.mine

import androidx.recyclerview.widget.LinearLayoutManager
import com.prirerex.toob.R
import com.prirerex.toob.base.BaseActivity
import com.prirerex.toob.bean.MyTeamBean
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
import com.prirerex.toob.ui.adapter.mine.MyTeamAdapter
import com.kingja.loadsir.core.LoadService
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import kotlinx.android.synthetic.main.activity_my_team.*

class MyTeamActivity : BaseActivity() {

    // Wraps recycler so loading, empty and error views can replace it; it is assigned in initView,
    // so initData and loadData must not run before initView.
    private lateinit var loadsir: LoadService<Any>
    // Set by an item click and consumed once in onResume to trigger a single reload.
    private var isResume: Boolean = false
    private var title = ""
    private var id_2 = 0
    private lateinit var rightButton: QMUIAlphaImageButton

    override fun layoutId(): Int = R.layout.activity_my_team

    override fun initView() {
        // Retrying from the wrapped empty or error view runs initData, so the loading view shows
        // again before the new request.
        loadsir = LoadServiceInit(recycler) {
            initData()
        }

        mTopBar.setTitle("我的团队")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }

        with(recycler) {
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }
        // Reload the list when returning from a clicked item
        mAdapter.setNbOnItemClickListener { adapter, view, position ->
            isResume = true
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
        val params = baseContext.getCommonMap()
        // Sends whatever CURRENT_PAGE holds, which start sets to 1 before each load.
        params["page"] = CURRENT_PAGE

        ApiServerResponse.getInstence()
            .myTeam(params, object : RetrofitObserver<BaseResponse<MyTeamBean>>(this) {

                override fun onSuccess(response: BaseResponse<MyTeamBean>) {


                    all_per.text = response.data.count.toString()
                    all_down.text = response.data.download_count.toString()
                    // A non-empty result replaces the rows; an empty one shows the empty view, but
                    // the totals above are still updated.
                    if (response.data.data!!.isNotEmpty()) {
                        loadsir.showSuccess()
                        // Clearing and refilling keeps baseList the same list the adapter was
                        // built with, and repeated loads never duplicate rows.
                        baseList.clear()
                        baseList.addAll(response.data.data!!)
                        mAdapter.setList(baseList)
                    } else loadsir.showCallback(EmptyCallback::class.java)
                }

                override fun onServiceError(response: BaseResponse<MyTeamBean>) {
                    loadsir.showCallback(ErrorCallback::class.java)
                }

                override fun onNetError(e: Throwable) {
                    loadsir.showCallback(ErrorCallback::class.java)
                    ExceptionHandle.handleException(e)
                }
            })
    }

    private var baseList: ArrayList<MyTeamBean.DataBean> = arrayListOf()
    // Created lazily on first use in initView and shares baseList with loadData.
    private val mAdapter: MyTeamAdapter by lazy { MyTeamAdapter(baseList) }

    override fun onResume() {
        super.onResume()
        if (isResume) {
            // The flag is reset before start, so each item click causes at most one reload.
            isResume = false
            start()
        }
    }

}
