/*
 * Collects a name, phone number and gender to sign up for the activity whose id comes in the
 * launching intent. The gender is picked in SexDialog and comes back through the RxBus subscriber,
 * which sets type and the sex label. Only after checkInfo passes does activityApply send the
 * request, and only a successful response closes the screen.
 */
package com.prirerex.toob.ui.activity.home

import android.view.View

import com.blankj.utilcode.util.StringUtils
import com.prirerex.toob.R
import com.prirerex.toob.base.BaseActivity
import com.prirerex.toob.event.SexEvent
import com.prirerex.toob.net.ApiServerResponse
import com.prirerex.toob.net.BaseResponse
import com.prirerex.toob.net.RetrofitObserver
import com.prirerex.toob.net.exception.ExceptionHandle
import com.prirerex.toob.ui.dialog.SexDialog
import com.prirerex.toob.getCommonMap
import com.prirerex.toob.showToast
import com.hwangjr.rxbus.annotation.Subscribe
import com.zj.singclick.SingleClick
import kotlinx.android.synthetic.main.activity_act_apply.*

class ActApplyActivity : BaseActivity(), View.OnClickListener {

    // Gender code sent as gender. It stays 0 until a SexEvent arrives; 1 shows 男 and 2 shows 女 in
    // the label.
    private var type = 0
    // Activity id from the intent extras, or 0 when the screen was started without extras.
    private var id = 0

    override fun start() {

    }

    override fun initData() {
    }

    override fun initView() {
        id = intent.extras?.getInt("id") ?: 0
        mTopBar.setTitle("活动报名")
        mTopBar.addLeftBackImageButton().setOnClickListener { this@ActApplyActivity.finish() }
        sex.setOnClickListener(this)
        apply.setOnClickListener(this)
    }


    override fun layoutId(): Int {
        return R.layout.activity_act_apply
    }

    // Checks the fields in order and stops at the first blank one, so each tap shows at most one
    // toast. A value of only whitespace counts as blank.
    private fun checkInfo(): Boolean {
        if (StringUtils.isTrimEmpty(name.text.toString())) {
            this.showToast("请输入姓名")
            return false
        }
        if (StringUtils.isTrimEmpty(phone.text.toString())) {
            this.showToast("请输入手机号")
            return false
        }
        if (StringUtils.isTrimEmpty(sex.text.toString())) {
            this.showToast("请选择性别")
            return false
        }
        return true
    }

    @Subscribe
    fun getSexEventResult(event: SexEvent) {
        // type is stored for every event, but the label changes only for codes 1 and 2. Any other
        // code leaves the earlier text in place while type takes the new value.
        type = event.type
        when (type) {
            1 -> sex.text = "男"
            2 -> sex.text = "女"
        }
    }

    @SingleClick
    override fun onClick(v: View) {
        when (v.id) {
            sex.id -> SexDialog(this@ActApplyActivity).show()
            apply.id -> {
                if (checkInfo()) {
                    activityApply()
                }
            }
        }
    }

    /*活动报名*/
    private fun activityApply() {
        // The loading indicator shown here is dismissed in each of the three callbacks below.
        this.showLoading("提交报名中")
        // The common map supplies the shared parameters, and this request adds active_id, name,
        // mobile and gender to it.
        val maps = baseContext.getCommonMap()
        maps["active_id"] = id
        maps["name"] = name.text.toString()
        maps["mobile"] = phone.text.toString()
        maps["gender"] = type
        ApiServerResponse.getInstence().activityApply(maps, object : RetrofitObserver<BaseResponse<Any>>(this) {
            override fun onSuccess(reponse: BaseResponse<Any>) {
                this@ActApplyActivity.showToast(reponse.msg)
                this@ActApplyActivity.dismissLoading()
                this@ActApplyActivity.finish()
            }

            // On a service error the screen stays open with the fields filled in, so the user can
            // correct them and submit again.
            override fun onServiceError(response: BaseResponse<Any>) {
                this@ActApplyActivity.showToast(response.msg)
                this@ActApplyActivity.dismissLoading()
            }

            override fun onNetError(e: Throwable) {
                this@ActApplyActivity.dismissLoading()
                ExceptionHandle.handleException(e)

            }
        })
    }
}
