/*
 * Lets the user change the account's mobile number. The get_code button checks the entered number
 * and asks the server to send an SMS code; a successful send starts a 60-second countdown that
 * keeps the button disabled. The btn button checks that both fields are filled, then submits the
 * number and code, and a successful change closes the screen. Each request shows a loading
 * indicator and dismisses it in every callback, and the countdown is cancelled in onDestroy so its
 * ticks stop touching views after the activity is gone.
 */
package com.prirerex.toob.ui.activity.mine

import android.annotation.SuppressLint
import android.os.CountDownTimer
import android.view.View
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.StringUtils
import com.prirerex.toob.R
import com.prirerex.toob.base.BaseActivity
import com.prirerex.toob.getCommonMap
import com.prirerex.toob.net.ApiServerResponse
import com.prirerex.toob.net.BaseResponse
import com.prirerex.toob.net.RetrofitObserver
import com.prirerex.toob.net.exception.ExceptionHandle
import com.prirerex.toob.showToast
import com.zj.singclick.SingleClick
import kotlinx.android.synthetic.main.activity_repair_phone.*

class RepairPhoneActivity : BaseActivity(), View.OnClickListener {
    override fun layoutId(): Int = R.layout.activity_repair_phone

    override fun start() {}

    override fun initView() {
        mTopBar.setTitle("手机号")
        mTopBar.addLeftBackImageButton().setOnClickListener(View.OnClickListener {
            finish()

        })
        get_code.setOnClickListener(this)
        btn.setOnClickListener(this)
    }

    override fun initData() {
    }

    @SingleClick
    override fun onClick(v: View) {
        when (v.getId()) {
            // The submit path only checks that both fields are non-blank; the exact mobile-format
            // check runs only before sending a code.
            R.id.btn -> if (checkInfo()) changeMobile()
            R.id.get_code -> {
                // A number that fails RegexUtils.isMobileExact returns early with a toast, so no
                // request is made and the countdown never starts.
                if (!RegexUtils.isMobileExact(phone.getText().toString())) {
                    showToast(this, "请输入正确的手机号码")
                    return
                }
                sendSmsCode()
            }
        }

    }

    /**
     * 检测属性
     */
    private fun checkInfo(): Boolean {
        // isTrimEmpty treats whitespace-only input as empty, so "   " is rejected the same as "".
        if (StringUtils.isTrimEmpty(phone.getText().toString())) {
            showToast(this, "请输入手机号")
            return false
        }
        if (StringUtils.isTrimEmpty(code.getText().toString())) {
            showToast(this, "请输入验证码")
            return false
        }
        return true
    }

    /**
     * 获取手机验证码
     */
    private fun sendSmsCode() {
        showLoading()
        // Unlike changeMobile, this map is a plain HashMap, so none of the parameters that
        // getCommonMap adds are sent with the SMS request.
        var map: MutableMap<String, Any> = HashMap()
        map.put("mobile", phone.getText().toString())
        map.put("event", 3)
        ApiServerResponse.getInstence()
            .smsSend(map, object :
                RetrofitObserver<BaseResponse<Any>>(
                    this
                ) {
                override fun onSuccess(response: BaseResponse<Any>) {
                    // The countdown starts only after the server accepts the send; on a service or
                    // network error the button stays enabled so the user can retry at once.
                    mTimer.start()
                    showToast(this@RepairPhoneActivity, response.msg)
                    dismissLoading()
                }

                override fun onServiceError(response: BaseResponse<Any>) {
                    showToast(this@RepairPhoneActivity, response.msg)
                    dismissLoading()
                }

                override fun onNetError(e: Throwable) {
                    dismissLoading()
                    ExceptionHandle.handleException(e)
                }

            })
    }

    /**
     * 修改手机号码
     */
    private fun changeMobile() {
        showLoading()
        // getCommonMap supplies the shared request parameters, and the new number and the code are
        // added on top.
        val commonMap = getCommonMap(baseContext)
        commonMap.put("mobile", phone.getText().toString())
        commonMap.put("code", code.getText().toString())
        ApiServerResponse.getInstence()
            .changeMobile(commonMap, object :
                RetrofitObserver<BaseResponse<Any>>(
                    this
                ) {
                override fun onSuccess(response: BaseResponse<Any>) {
                    showToast(this@RepairPhoneActivity, response.msg)
                    // Only a successful change closes the screen; both error paths leave the
                    // entered values in place for another try.
                    finish()
                    dismissLoading()
                }

                override fun onServiceError(response: BaseResponse<Any>) {
                    showToast(this@RepairPhoneActivity, response.msg)
                    dismissLoading()
                }

                override fun onNetError(e: Throwable) {
                    dismissLoading()
                    ExceptionHandle.handleException(e)
                }
            })
    }

    private var insertGetId: Int = 0;

    // Runs for 60000 ms and ticks every 1000 ms; a tick with 59400 ms left shows 59, because the
    // integer division drops the remainder.
    private val mTimer = object : CountDownTimer(60000, 1000) {

        @SuppressLint("SetTextI18n")
        override fun onFinish() {
            // When the countdown ends, the button is enabled again for a new request.
            get_code.setText("重新发送")
            get_code.isEnabled = true
        }

        @SuppressLint("SetTextI18n")
        override fun onTick(millisUntilFinished: Long) {
            get_code.setText((millisUntilFinished / 1000).toString() + "s后获取")
            get_code.isEnabled = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops onTick and onFinish from updating get_code after the activity is
        // destroyed.
        mTimer.cancel()
    }
}
