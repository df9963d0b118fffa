/*
 * Shows a fixed list of four message categories, fills each with the latest createtime and memo
 * from a single messageCenter request, and opens MsgSecondActivity for the tapped category.
 * initView sets up the status view, the top bar and the list, and start resets CURRENT_PAGE before
 * calling initData. initData shows the loading view and calls loadData, whose observer rebuilds
 * baseList on success or shows the error view on failure. A tap sets isResume, so onResume calls
 * start again on return and refreshes the summaries.
 */
package com.prirerex.toob.ui.activity.home

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prirerex.toob.R
import com.prirerex.toob.base.BaseActivity
import com.prirerex.toob.bean.MessageCenterBean
import com.prirerex.toob.ext.LoadServiceInit
import com.prirerex.toob.ext.setNbOnItemClickListener
import com.prirerex.toob.getCommonMap
import com.prirerex.toob.net.ApiServerResponse
import com.prirerex.toob.net.BaseResponse
import com.prirerex.toob.net.RetrofitObserver
import com.prirerex.toob.net.exception.ExceptionHandle
import com.prirerex.toob.net.loadCallBack.ErrorCallback
import com.prirerex.toob.net.loadCallBack.LoadingCallback
import com.prirerex.toob.showToast
import com.prirerex.toob.ui.adapter.home.MsgAdapter
import com.kingja.loadsir.core.LoadService
import kotlinx.android.synthetic.main.common_list_top10.*

class MsgActivity : BaseActivity() {
    private var id_2 = 0
    private lateinit var loadsir: LoadService<Any>
    override fun initView() {
        // loadsir must be assigned before initData first runs, because initData and every observer
        // callback call it; the block passed here calls initData, so a reload from the status view
        // repeats the whole request.
        loadsir = refreshLayout.LoadServiceInit {
            initData()
        }
        mTopBar.setTitle("消息中心")
        mTopBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        // Both gestures are off because the list always holds the same four entries built locally,
        // so there is nothing to page through or pull for.
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setEnableLoadMore(false)
        val recycler = findViewById<RecyclerView>(R.id.recycler)
        recycler.setHasFixedSize(true)
        recycler.isNestedScrollingEnabled = false
        recycler.layoutManager = LinearLayoutManager(recycler.context)
        recycler.adapter = mAdapter
        mAdapter.setNbOnItemClickListener {
                adapter, _, position ->
            isResume = true
            val item = adapter.getItem(position) as MessageCenterBean.PropertyMessageBean
            val bundle = Bundle()
            // item.id is one of the values 1 to 4 assigned in onSuccess, and MsgSecondActivity
            // sends it to the server as the request type.
            bundle.putInt("type", item.id)
            bundle.putString("title", item.name)
            startActivity(
                Intent(baseContext, MsgSecondActivity::class.java).putExtras(bundle)
            )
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

    // The lazy block reads baseList only on first access in initView, after all property
    // initializers have run, so declaring baseList below it is fine.
    private val mAdapter: MsgAdapter by lazy { MsgAdapter(baseList) }
    private var baseList = arrayListOf<MessageCenterBean.PropertyMessageBean>()
    private var title = ""
    private fun loadData() {
        val map = getCommonMap(baseContext)
        map["page"] = CURRENT_PAGE

        ApiServerResponse.getInstence().messageCenter(
            map,
            object : RetrofitObserver<BaseResponse<MessageCenterBean>>(this@MsgActivity) {

                override fun onSuccess(data: BaseResponse<MessageCenterBean>) {
                    dismissRefresh(refreshLayout)
                    loadsir.showSuccess()
                    // Clearing first keeps the list at exactly four rows when loadData runs again
                    // after a resume, instead of appending another four.
                    baseList.clear()
                    val bean = MessageCenterBean.PropertyMessageBean()
                    bean.id = 1
                    bean.name = "资产消息"
                    bean.logo = R.mipmap.ic_msg_zichan
                    // When a section is null, its row still shows its name and logo, but
                    // createtime and memo keep the PropertyMessageBean defaults.
                    if (data.data.property_message != null) {
                        bean.createtime = data.data.property_message!!.createtime
                        bean.memo = data.data.property_message!!.memo
                    }
                    baseList.add(bean)
                     val bean2 = MessageCenterBean.PropertyMessageBean()
                    bean2.id = 2
                    bean2.name = "锦囊消息"
                    bean2.logo = R.mipmap.ic_msg_jinnang
                    if (data.data.know_how_message != null) {
                        bean2.createtime = data.data.know_how_message!!.createtime
                        bean2.memo = data.data.know_how_message!!.memo
                    }
                    baseList.add(bean2)
                    val bean3 = MessageCenterBean.PropertyMessageBean()
                    bean3.id = 3
                    bean3.name = "会员消息"
                    bean3.logo = R.mipmap.ic_msg_huiyuan
                    if (data.data.member_message != null) {
                        bean3.createtime = data.data.member_message!!.createtime
                        bean3.memo = data.data.member_message!!.memo
                    }
                    baseList.add(bean3)
                    val bean4 = MessageCenterBean.PropertyMessageBean()
                    bean4.id = 4
                    bean4.name = "系统消息"
                    bean4.logo = R.mipmap.ic_msg_xitong
                    if (data.data.system_message != null) {
                        bean4.createtime = data.data.system_message!!.createtime
                        bean4.memo = data.data.system_message!!.memo
                    }
                    baseList.add(bean4)
                    // The adapter is handed the same baseList it was built with.
                    mAdapter.setList(baseList)

                }


                // The server's msg is shown as a toast, and then the error view replaces the list.
                override fun onServiceError(data: BaseResponse<MessageCenterBean>) {
                    dismissRefresh(refreshLayout)
                    showToast(this@MsgActivity, data.msg)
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
        // The flag is cleared as soon as it is read, so only a return from a tapped category
        // reloads; other resumes leave the list as it is.
        if (isResume) {
            isResume = false
            start()
        }
    }
}
