/*
 * Shows the score of a finished test and loads the matching appraisal report from the server. The
 * order and test ids and the score text come from the launching intent's extras, and the score is
 * displayed right away. A load service wraps the scroll view to switch between loading, error and
 * content states, and its retry runs the request again. The fetched report is kept in info and
 * passed to H5UrlActivity when go_main is tapped. The other button clears the activity stack and
 * returns to MainActivity on tab index 1.
 */
package com.prirerex.toob.ui.activity.test

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.prirerex.toob.R
import com.prirerex.toob.base.AppManager
import com.prirerex.toob.base.BaseActivity
import com.prirerex.toob.bean.CommonEntity
import com.prirerex.toob.ext.LoadServiceInit
import com.prirerex.toob.net.ApiServerResponse
import com.prirerex.toob.net.BaseResponse
import com.prirerex.toob.net.RetrofitObserver
import com.prirerex.toob.net.exception.ExceptionHandle
import com.prirerex.toob.net.loadCallBack.ErrorCallback
import com.prirerex.toob.net.loadCallBack.LoadingCallback
import com.prirerex.toob.ui.activity.H5UrlActivity
import com.prirerex.toob.ui.activity.MainActivity
import com.prirerex.toob.getCommonMap
import com.prirerex.toob.showToast
import com.kingja.loadsir.core.LoadService
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.zj.singclick.SingleClick

class ExamCommitActivity : BaseActivity(), View.OnClickListener {
    private lateinit var loadsir: LoadService<Any>
    /**
     * Missing extras leave both ids at 0, and those zeros are still sent in the report request.
     */
    private var orderId = 0
    private var testId = 0
    /**
     * Kept as the raw string from the extras and shown unchanged in tv_all_point.
     */
    private var point = "0"
    private var info = CommonEntity()
    @SuppressLint("SetTextI18n")
    override fun initView() {
        val mScrollView:NestedScrollView =findViewById(R.id.scrollView)
        // Must be assigned before initData runs, because it is lateinit; the lambda is the retry
        // that reloads the report from the error state.
        loadsir = LoadServiceInit(mScrollView) { initData() }
        val bundle = intent.extras
        if (bundle != null) {
            orderId = bundle.getInt("order_id", 0)
            testId = bundle.getInt("test_id", 0)
            point = bundle.getString("point", "0")
        }
        findViewById<TextView>(R.id.tv_all_point).text=point
        //顶部
        mTopBar.addLeftBackImageButton()
            .setOnClickListener { finish() }
        mTopBar.setTitle("得分")
        findViewById<TextView>(R.id.go_main).setOnClickListener(this)
        findViewById<QMUIRoundButton>(R.id.btn2).setOnClickListener(this)
    }

    override fun start() {
        CURRENT_PAGE = 1
        initData()
    }

    override fun initData() {
        // Shows the loading state first; each request callback then replaces it with content or
        // with the error state.
        loadsir.showCallback(LoadingCallback::class.java)
        loadData()

    }



    private fun loadData() {
        val map = getCommonMap(baseContext)
        map["appraisal_storeroom_id"] = testId
        map["appraisal_user_order_id"] = orderId
        ApiServerResponse.getInstence().accessAppraisalReport(map, object : RetrofitObserver<BaseResponse<CommonEntity>>(this) {
            @SuppressLint("SetTextI18n")
            override fun onSuccess(t: BaseResponse<CommonEntity>) {
                loadsir.showSuccess()
                // Only the report is stored here; no view is updated, and go_main reads it later.
                info = t.data
            }

            override fun onServiceError(error: BaseResponse<CommonEntity>) {
                showToast(this@ExamCommitActivity,error.msg!!)
                // Both server and network failures end in the same error state, whose retry calls
                // initData again.
                loadsir.showCallback(ErrorCallback::class.java)
            }

            override fun onNetError(e: Throwable) {
                ExceptionHandle.handleException(e)
                loadsir.showCallback(ErrorCallback::class.java)

            }
        })
    }

    @SingleClick
    override fun onClick(v: View) {
        when(v.id){
            R.id.btn2 ->{
                // Closes the tracked activities through AppManager, then starts MainActivity with
                // currTabIndex 1 in its extras.
                AppManager.finishAllActivity()
                val bundle = Bundle()
                bundle.putInt("currTabIndex", 1)
                val intent = Intent(baseContext, MainActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            }
            R.id.go_main ->{
                val bundle = Bundle()
                bundle.putInt("type", 0)
                // Until the request succeeds, these values come from the default CommonEntity
                // created with the field.
                bundle.putString("title", info.name)
                bundle.putString("content", info.content)
                startActivity(Intent(baseContext, H5UrlActivity::class.java).putExtras(bundle))
            }
        }
    }
    override fun layoutId(): Int {
        return R.layout.activity_exam_commit
    }

}
