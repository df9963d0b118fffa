/*
 * Links a phone number to an account that arrives with only a user id. The user requests an SMS
 * code, enters it, and then submits the code, number and id to the bind endpoint. A successful
 * bind stores the returned user id, VIP flag, token and user info in MMKV, clears the activity
 * stack and opens the main screen. The send-code button is locked by a 60-second countdown that
 * starts only after the server accepts the SMS request, and the countdown is cancelled when the
 * activity is destroyed.
 */
package com.prirerex.toob.ui.activity.login

import android.annotation.SuppressLint
import android.content.Intent
import android.os.CountDownTimer
import android.view.View
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.StringUtils
import com.prirerex.toob.R
import com.prirerex.toob.base.AppManager
import com.prirerex.toob.base.BaseActivity
import com.prirerex.toob.bean.UserBean
import com.prirerex.toob.net.ApiServerResponse
import com.prirerex.toob.net.BaseResponse
import com.prirerex.toob.net.RetrofitObserver
import com.prirerex.toob.net.exception.ExceptionHandle
import com.prirerex.toob.ui.activity.MainActivity
import com.prirerex.toob.utils.MMKVUtil
import com.prirerex.toob.showToast
import kotlinx.android.synthetic.main.activity_binding_phone.*

class BindingPhoneActivity : BaseActivity(), View.OnClickListener {
    // Filled from the user_id extra. getString with a default does not return null for a missing
    // key, so the !! in bindMobile holds on this path.
    private var userId: String? = ""

    override fun layoutId(): Int {
        return R.layout.activity_binding_phone
    }

    override fun initView() {
        if (intent.extras != null) {
            userId = intent.extras!!.getString("user_id", "");

        }
        mTopBar.setTitle("绑定手机号")
        mTopBar.addLeftBackImageButton()
            .setOnClickListener { this.finish() }
        login.setOnClickListener(this)
        get_code.setOnClickListener(this)
    }

    override fun initData() {
    }

    // This only checks that both fields are non-blank. Unlike the send-code path, the phone format
    // is not checked here, so a bind can be submitted with any non-blank number.
    private fun checkInfo(): Boolean {
        if (StringUtils.isTrimEmpty(phone.text.toString())) {
            showToast(this, "请输入手机号")
            return false
        }
        if (StringUtils.isTrimEmpty(pw.text.toString())) {
            showToast(this, "请输入验证码")
            return false
        }

        return true
    }

    override fun start() {

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.get_code -> {
                // The number must match the library's simple mobile pattern before a code is
                // requested. Blank or malformed input only shows a toast.
                if (RegexUtils.isMobileSimple(phone.text.toString())) {
                    sendSmsCode();
                } else {
                    showToast(this, "请输入正确的手机号");

                }
            }
            R.id.login -> {
                if (checkInfo()) {
                    bindMobile()
                }
            }
        }
    }

    private fun bindMobile() {
        // The loading dialog is dismissed in each of the three callbacks, so every outcome clears
        // it.
        showLoading()
        val params = HashMap<String, Any>()
        params["user_id"] = userId!!
        params["mobile"] = phone.text.toString()
        params["code"] = pw.text.toString()
        ApiServerResponse.getInstence().bindMobile(
            params,
            object : RetrofitObserver<BaseResponse<UserBean>>(this) {
                override fun onSuccess(data: BaseResponse<UserBean>) {
                    dismissLoading()
                    // userinfo must be present, because the !! throws before anything is stored.
                    // The id and the token come from the same object, so the saved session stays
                    // consistent.
                    MMKVUtil.encode("SP_KEY_USER_ID", data.data.userinfo!!.id)
                    MMKVUtil.encode("SP_IS_VIP", data.data.is_vip)
                    MMKVUtil.encode("SP_KEY_TOKEN", data.data.userinfo!!.token)
                    MMKVUtil.encode("SP_KEY_USER_INFO", data.data.userinfo)

                    // The login screen that opened this one closes too, so back leaves the app.
                    AppManager.finishAllActivity()
                    // Started after the stack is cleared, so the main screen is the one left
                    // running.
                    startActivity(Intent(baseContext, MainActivity::class.java))

                    finish()
                }

                override fun onServiceError(data: BaseResponse<UserBean>) {
                    dismissLoading()
                    showToast(this@BindingPhoneActivity, data.msg)
                }

                override fun onNetError(e: Throwable) {
                    dismissLoading()
                    ExceptionHandle.handleException(e)
                }
            })
    }

    private fun sendSmsCode() {
        showLoading()
        val params = HashMap<String, Any>()
        params.put("mobile", phone.text.toString())
        params.put("event", 2)
        ApiServerResponse.getInstence().smsSend(
            params,
            object : RetrofitObserver<BaseResponse<Any>>(this) {
                override fun onSuccess(data: BaseResponse<Any>) {
                    // The countdown starts only on success, so a rejected or failed request leaves
                    // the button enabled for an immediate retry.
                    mTimer.start();
                    showToast(this@BindingPhoneActivity, data.msg)
                    dismissLoading()
                }

                override fun onServiceError(data: BaseResponse<Any>) {
                    showToast(this@BindingPhoneActivity, data.msg)
                    dismissLoading()
                }

                override fun onNetError(e: Throwable) {
                    dismissLoading()
                    ExceptionHandle.handleException(e)
                }
            })
    }

    private val mTimer =
        object : CountDownTimer(60000, 1000) {
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                get_code.text = (millisUntilFinished / 1000).toString() + "s后获取"
                get_code.isEnabled = false
            }

            // Re-enables the button with a resend label once the full minute has passed.
            override fun onFinish() {
                get_code.text = "重新发送"
                get_code.isEnabled = true
            }
        }

    override fun onDestroy() {
        // Cancelling stops pending ticks from updating the button after the activity is gone.
        mTimer.cancel()
        super.onDestroy()
    }
}
