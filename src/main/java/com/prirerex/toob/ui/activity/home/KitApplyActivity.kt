/*
 * Screen for posting a question. It fetches the question categories and shows them as a horizontal
 * row of tags, with one tag selectable at a time. When the user submits, it checks the title, the
 * description and the chosen category, then sends them with an anonymity flag. The LoadSir service
 * switches the tag area between loading, empty, error and content states, and its retry action
 * fetches the categories again.
 */
package com.prirerex.toob.ui.activity.home

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.StringUtils
import com.prirerex.toob.R
import com.prirerex.toob.base.BaseActivity
import com.prirerex.toob.bean.QuesCateBean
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
import com.prirerex.toob.ui.adapter.home.KitTipAdapter
import com.kingja.loadsir.core.LoadService
import com.zj.singclick.SingleClick

class KitApplyActivity : BaseActivity(), View.OnClickListener {
    /**
     * Id of the selected category; 0 means none is selected, and checkInfo blocks submitting while
     * it is 0. Only a tag click sets it.
     */
    private var cateId = 0
    /**
     * Starts empty and is later replaced by the list from the server, so the click handler clears
     * flags on the same items the adapter was given.
     */
    private var tagList: java.util.ArrayList<QuesCateBean.ListBean> = java.util.ArrayList()
    /**
     * Built on first access in initView, while tagList is still the initial empty list; data
     * arrives later through setList.
     */
    private val tabAdapter: KitTipAdapter by lazy {
        KitTipAdapter(tagList)
    }
    override fun initView() {
        // Retry action of the load service: shows the loading state, then fetches the categories
        // again.
        loadsir = LoadServiceInit(findViewById<LinearLayout>(R.id.baseLay)) {
            loadsir.showCallback(LoadingCallback::class.java)
            initData()
        }
        mTopBar.setTitle("提问")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        mTopBar.addRightTextButton("我的",R.id.right)
            .setOnClickListener {
                startActivity(Intent(baseContext, KitMyActivity::class.java))
            }
        val recyclerView =  findViewById<RecyclerView>(R.id.tipRecycler)
        recyclerView!!.setHasFixedSize(true)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        (recyclerView.layoutManager as LinearLayoutManager).orientation = LinearLayoutManager.HORIZONTAL
        recyclerView.adapter = tabAdapter
        // Single choice: tapping the selected tag does nothing. Otherwise every flag is cleared,
        // the tapped item is marked and its id is stored. For example, with id 3 selected, tapping
        // id 5 leaves only 5 flagged and sets cateId to 5.
        tabAdapter.setNbOnItemClickListener { adapter, view, i ->
            val item = adapter.getItem(i) as QuesCateBean.ListBean
            if (item.choose) return@setNbOnItemClickListener
            for (i in tagList.indices) {
                tagList[i].choose = false
            }
            item.choose = true
            cateId = item.id
            tabAdapter.notifyDataSetChanged()

        }

        findViewById<TextView>(R.id.commit).setOnClickListener(this)
    }

    override fun start() {
        initData()
    }

    override fun layoutId(): Int {
        return R.layout.activity_kit_apply
    }

    /**
     * Fetches the categories. Success first shows content, then switches to the empty state if the
     * list has no items.
     */
    override fun initData() {
        ApiServerResponse.getInstence().questionsCateList(getCommonMap(baseContext), object :
            RetrofitObserver<BaseResponse<QuesCateBean>>(this) {
            override fun onSuccess(response: BaseResponse<QuesCateBean>) {
                /**请求成功处理**/
                loadsir.showSuccess()
                if (response.data.list!!.isEmpty()) {
                    loadsir.showCallback(EmptyCallback::class.java)
                    return
                }
                // Holding the same list the adapter receives lets the click loop reset the flags
                // the adapter draws.
                tagList = response.data.list!!
                tabAdapter.setList(tagList)
            }

            override fun onServiceError(response: BaseResponse<QuesCateBean>) {
                /** 后台 异常处理*/
                showToast(response.msg)
                // The error page's retry runs the loader callback set in initView, which fetches
                // again.
                loadsir.showCallback(ErrorCallback::class.java)

            }

            override fun onNetError(e: Throwable) {
                /**本地net 异常处理*/
                ExceptionHandle.handleException(e)
                loadsir.showCallback(ErrorCallback::class.java)
            }

        }
        )

    }
    @SingleClick
    override fun onClick(v: View) {
        // Only the submit button is registered with this listener.
        if (v.id == R.id.commit) {
            if (checkInfo()) {
                addQuestions()
            }
        }
    }

    /**
     * Checks run in order: title, description, then category. The first failure shows its toast
     * and stops, so only one message appears. Text made only of spaces counts as empty.
     */
    private fun checkInfo(): Boolean {
        var check: String = findViewById<EditText>(R.id.content).text.toString()
        if (StringUtils.isTrimEmpty(check)) {
            showToast("请输入问题标题")
            return false
        }
        check = findViewById<EditText>(R.id.content2).text.toString()
        if (StringUtils.isTrimEmpty(check)) {
            showToast("请输入详细描述")
            return false
        }
        if (0 == cateId) {
            showToast("请选择问题类型")
            return false
        }
        return true
    }

    /**
     * Adds title, description, category id and anonymity to the common request map. A checked box
     * sends is_anonymity 1, an unchecked one sends 0. The loading dialog is dismissed on every
     * outcome.
     */
    private fun addQuestions() {
        showLoading("提交中")
        val params = getCommonMap(baseContext)
        params["title"] = findViewById<EditText>(R.id.content).text.toString()
        params["des"] = findViewById<EditText>(R.id.content2).text.toString()
        params["question_category_id"] = cateId
        params["is_anonymity"] = if (findViewById<CheckBox>(R.id.checkBox).isChecked) 1 else 0
        ApiServerResponse.getInstence().addQuestions(params, object : RetrofitObserver<BaseResponse<Any>>(this) {
            override fun onSuccess(response: BaseResponse<Any>) {
                /**请求成功处理**/
                dismissLoading()
                showToast(response.msg)
                // Only a successful post closes the screen; on errors the typed text stays for
                // another try.
                finish()
            }

            override fun onServiceError(response: BaseResponse<Any>) {
                /** 后台 异常处理*/
                dismissLoading()
                showToast(response.msg)

            }

            override fun onNetError(e: Throwable) {
                /**本地net 异常处理*/
                dismissLoading()
                ExceptionHandle.handleException(e)
            }

        }
        )
    }
    /**
     * Assigned in initView; the fetch callbacks and the retry action use it.
     */
    private lateinit var loadsir: LoadService<Any>

}
