/*
 * Shows the wallet balance and a paged money log with pull-to-refresh and load-more. start and
 * refresh reset CURRENT_PAGE to 1, load-more increments it, and every path ends in loadData, which
 * calls moneyLog. On success it stores the balance in mPrice and jifen. It then shows the empty
 * view, or fills or extends the list and sets the no-more-data flag against last_page. The
 * withdraw button passes mPrice to WithoutActivity and sets isResume, so onResume reloads from
 * page 1 on return. Every callback stops the refresh indicator through dismissRefresh.
 */
package com.prirerex.toob.ui.activity.mine

import android.content.Intent
import android.os.Bundle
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
import com.prirerex.toob.ui.adapter.mine.MyWalletAdapter
import com.prirerex.toob.showToast
import com.kingja.loadsir.core.LoadService
import kotlinx.android.synthetic.main.activity_my_wallet.*

class MyWalletActivity : BaseActivity() {

    // Wraps refreshLayout; its retry action runs initData, which shows the loading view and loads
    // the current CURRENT_PAGE.
    private lateinit var loadsir: LoadService<Any>
    // Set when the withdraw screen is opened and consumed once in onResume.
    var isResume: Boolean = false
    // The latest balance string from the server; it stays empty until the first successful load
    // and is sent as the "price" extra.
    var mPrice: String = ""
    private var point = ""

    override fun layoutId(): Int = R.layout.activity_my_wallet

    override fun initView() {
        loadsir = LoadServiceInit(refreshLayout) {
            initData()
        }

        mTopBar.setTitle("钱包")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        // Captured by the click listener; starting at 0 makes the first interval huge, so the
        // first click always goes through.
        var lastClick = 0L
        mTopBar.addRightTextButton("提现", R.id.right).setOnClickListener {
            // Ignore clicks that come within 1.5 s of the previous one
            val interval = System.currentTimeMillis() - lastClick
            lastClick = System.currentTimeMillis()
            // lastClick is updated even for ignored clicks, so in a chain of taps 1000 ms apart
            // every tap after the first is dropped.
            if (interval < 1500) return@setOnClickListener
            isResume = true
            val bundle = Bundle()
            bundle.putString("price", mPrice)
            startActivity(Intent(baseContext, WithoutActivity::class.java).putExtras(bundle))
        }
        with(refreshLayout) {
            setOnRefreshListener {
                // Refresh calls loadData directly rather than initData, so the loading overlay is
                // skipped and only the refresh header shows progress.
                CURRENT_PAGE = 1
                loadData()
            }
            setOnLoadMoreListener {
                CURRENT_PAGE++
                loadData()
            }
        }
        with(recycler) {
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
            adapter = mAdapter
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
        params["page"] = CURRENT_PAGE

        ApiServerResponse.getInstence()
            .moneyLog(params, object : RetrofitObserver<BaseResponse<ScoreLogBean>>(this) {

                override fun onSuccess(response: BaseResponse<ScoreLogBean>) {
                    mPrice = response.data.money!!
                    jifen.text = mPrice

                    dismissRefresh(refreshLayout)

                    // showSuccess runs first and is overridden just below when the first page
                    // comes back empty.
                    loadsir.showSuccess()

                    // An empty list counts as empty only on page 1; an empty later page falls to
                    // the else branch, which adds no rows.
                    if (response.data.data!!.isEmpty() && CURRENT_PAGE <= 1) loadsir.showCallback(
                        EmptyCallback::class.java
                    )
                    else {
                        // With last_page 3, loading page 3 ends load-more; loading page 2 resets
                        // the flag so load-more works again after a refresh.
                        if (CURRENT_PAGE >= response.data.last_page) refreshLayout.finishLoadMoreWithNoMoreData()
                        else refreshLayout.setNoMoreData(false)

                        // Page 1 replaces the rows and later pages append to them.
                        if (CURRENT_PAGE == 1) baseList.clear()
                        baseList.addAll(response.data.data!!)
                        mAdapter.setList(baseList)
                    }
                }

                override fun onServiceError(response: BaseResponse<ScoreLogBean>) {
                    dismissRefresh(refreshLayout)
                    // Service errors show the server's msg as a toast, while network errors go to
                    // ExceptionHandle instead.
                    showToast(this@MyWalletActivity, response.msg)
                    loadsir.showCallback(ErrorCallback::class.java)
                }

                override fun onNetError(e: Throwable) {
                    dismissRefresh(refreshLayout)
                    loadsir.showCallback(ErrorCallback::class.java)
                    ExceptionHandle.handleException(e)
                }
            })
    }

    private var baseList: ArrayList<ScoreLogBean.DataBean> = arrayListOf()
    private val mAdapter: MyWalletAdapter by lazy { MyWalletAdapter(baseList) }

    override fun onResume() {
        super.onResume()
        if (isResume) {
            isResume = false
            // Resets the flag, then start fetches page 1 again, so mPrice and the list are
            // reloaded after returning from the withdraw screen.
            start()
        }
    }

}
