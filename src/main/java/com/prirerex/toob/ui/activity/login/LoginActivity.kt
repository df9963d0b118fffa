/*
 * Runs a login screen that takes a phone number plus SMS code, or a QQ or WeChat authorization
 * through the Umeng share SDK. Taps reach onClick, which checks the input and calls sendSmsCode,
 * login or authorization; authorization passes the platform's openid, avatar and name on to
 * thirdLogin. Both login paths post a parameter map through ApiServerResponse. On success they
 * store the user id, token, VIP flag and user info in MMKV, open MainActivity and finish. A shared
 * 60-second countdown locks the code button after a code is sent, and onDestroy cancels it.
 */
package com.prirerex.toob.ui.activity.login

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.StringUtils
import com.prirerex.toob.R
import com.prirerex.toob.base.BaseActivity
import com.prirerex.toob.bean.UserBean
import com.prirerex.toob.net.ApiServerResponse
import com.prirerex.toob.net.BaseResponse
import com.prirerex.toob.net.RetrofitObserver
import com.prirerex.toob.net.exception.ExceptionHandle
import com.prirerex.toob.showToast
import com.prirerex.toob.ui.activity.H5UrlActivity
import com.prirerex.toob.ui.activity.MainActivity
import com.prirerex.toob.utils.MMKVUtil
import com.tencent.mm.opensdk.utils.Log
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.zj.singclick.SingleClick

/**
 * Implements View.OnClickListener itself, so initView registers this one instance on all six
 * clickable views and onClick tells them apart by view id.
 */
class LoginActivity : BaseActivity(), View.OnClickListener {

    /**
     * Set from the optional "isLogOut" extra in initView; it stays false when the extra or the
     * whole bundle is absent.
     */
    private var isLogOut = false

    override fun layoutId(): Int {
        return R.layout.activity_login
    }

    override fun initView() {
        var bundle: Bundle? = intent.extras

        // intent.extras is null when the launching Intent carried no extras, so this guard keeps
        // the default value.
        if (bundle != null) {
            isLogOut = bundle.getBoolean("isLogOut", false)
        }
        mBaseLayout.visibility = View.GONE
        findViewById<TextView>(R.id.login).setOnClickListener(this)
        findViewById<TextView>(R.id.get_code).setOnClickListener(this)
        findViewById<ImageView>(R.id.we_chat_login).setOnClickListener(this)
        findViewById<ImageView>(R.id.qq_login).setOnClickListener(this)
        findViewById<TextView>(R.id.url_1).setOnClickListener(this)
        findViewById<TextView>(R.id.url_2).setOnClickListener(this)
    }

    /**
     * Checks only that the phone and code fields are non-blank after trimming, and stops at the
     * first empty one with a toast. For example, a phone field holding only spaces fails the first
     * check. The number's format is not checked here, unlike in the get_code branch of onClick.
     */
    private fun checkInfo(): Boolean {
        if (StringUtils.isTrimEmpty(findViewById<EditText>(R.id.phone).text.toString())) {
            showToast(this, "请输入手机号")
            return false
        }
        if (StringUtils.isTrimEmpty(findViewById<EditText>(R.id.pw).text.toString())) {
            showToast(this, "请输入验证码")
            return false
        }
        return true
    }

    override fun initData() {

    }

    override fun start() {

    }

    @SingleClick
    override fun onClick(v: View) {
        // A new Bundle is built on every click, but only the two agreement branches fill it; they
        // open H5UrlActivity with type -1, a title and a page address.
        val bundle = Bundle()
        when (v.id) {
            R.id.login -> {
                if (checkInfo()) {
                    login()
                }
            }
            R.id.get_code -> {
                // isMobileSimple checks the format of the raw text, so the SMS request goes out
                // only for a number of plausible shape; anything else gets a toast asking for a
                // correct number.
                if (RegexUtils.isMobileSimple(findViewById<EditText>(R.id.phone).text.toString())) {
                    sendSmsCode()
                } else {
                    showToast(this, "请输入正确的手机号")
                }
            }
            R.id.qq_login -> {
                qqLogin()
            }
            // 微信登录
            R.id.we_chat_login -> {
                weiXinLogin()
            }
            // 用户协议
            R.id.url_1 -> {
                bundle.putInt("type", -1)
                bundle.putString("title", "用户协议")
                bundle.putString("url", "http://app-host.example/UserAgreement.html")
                startActivity(Intent(baseContext, H5UrlActivity::class.java).putExtras(bundle))
            }
            // 隐私协议
            R.id.url_2 -> {
                bundle.putInt("type", -1)
                bundle.putString("title", "隐私协议")
                bundle.putString("url", "http://app-host.example/PrivacyPolicy.html")
                startActivity(Intent(baseContext, H5UrlActivity::class.java).putExtras(bundle))
            }
        }
    }

    /**
     * Requests a verification code for the typed number, with event set to 1. The countdown starts
     * only on a successful response, so a service or network error leaves the button enabled for
     * an immediate retry.
     */
    private fun sendSmsCode() {
        showLoading()
        val map: MutableMap<String, Any> = HashMap()
        map["mobile"] = findViewById<EditText>(R.id.phone).text.toString()
        map["event"] = 1
        ApiServerResponse.getInstence().smsSend(map, object :
            RetrofitObserver<BaseResponse<Any>>(this) {

            override fun onSuccess(response: BaseResponse<Any>) {
                mTimer.start()
                showToast(this@LoginActivity, response.msg)
                dismissLoading()
            }

            override fun onServiceError(response: BaseResponse<Any>) {
                showToast(this@LoginActivity, response.msg)
                dismissLoading()
            }

            override fun onNetError(e: Throwable) {
                dismissLoading()
                ExceptionHandle.handleException(e)
            }
        })
    }

    private fun login() {
        showLoading()
        val map: MutableMap<String, Any> = HashMap()
        // Reads both fields again at call time rather than reusing values from checkInfo, so edits
        // made after validation are what get sent.
        map["mobile"] = findViewById<EditText>(R.id.phone).text.toString()
        map["code"] = findViewById<EditText>(R.id.pw).text.toString()
        ApiServerResponse.getInstence().mobileLogin(map, object :
            RetrofitObserver<BaseResponse<UserBean>>(this) {

            // Saves the session under fixed MMKV keys before navigating, then finishes this
            // activity so Back from MainActivity does not return to the login screen.
            override fun onSuccess(response: BaseResponse<UserBean>) {
                dismissLoading()
                MMKVUtil.encode("SP_KEY_USER_ID", response.data.userinfo!!.id)
                MMKVUtil.encode("SP_IS_VIP", response.data.is_vip)
                MMKVUtil.encode("SP_KEY_TOKEN", response.data.userinfo!!.token)
                MMKVUtil.encode("SP_KEY_USER_INFO", response.data.userinfo)
                startActivity(Intent(baseContext, MainActivity::class.java))
                finish()
            }

            override fun onServiceError(response: BaseResponse<UserBean>) {
                dismissLoading()
                showToast(this@LoginActivity, response.msg)
            }

            override fun onNetError(e: Throwable) {
                dismissLoading()
                ExceptionHandle.handleException(e)
            }
        })
    }

    /**
     * Counts down 60 s in 1 s ticks. Each tick shows the whole seconds left, found by integer
     * division; for example, 42,300 ms remaining shows 42. It also keeps the button disabled, and
     * onFinish re-enables it with resend text. The timer is created with the activity but started
     * only from sendSmsCode's success path.
     */
    private val mTimer: CountDownTimer = object : CountDownTimer(60000, 1000) {
        @SuppressLint("SetTextI18n")
        override fun onTick(millisUntilFinished: Long) {
            findViewById<TextView>(R.id.get_code).text =
                "${millisUntilFinished / 1000}s后获取"
            findViewById<TextView>(R.id.get_code).isEnabled = false
        }

        override fun onFinish() {
            findViewById<TextView>(R.id.get_code).text =
                "重新发送"
            findViewById<TextView>(R.id.get_code).isEnabled = true
        }
    }

    fun qqLogin() {
        authorization(SHARE_MEDIA.QQ)
    }

    fun weiXinLogin() {
        authorization(SHARE_MEDIA.WEIXIN)
    }

    /**
     * Asks the Umeng SDK for the user's profile on the chosen platform, and the SDK answers
     * through this listener. Only onComplete continues the login, by passing openid, iconurl and
     * name to thirdLogin. The error and cancel callbacks just log.
     */
    private fun authorization(share_media: SHARE_MEDIA) {
        UMShareAPI.get(this).getPlatformInfo(this, share_media, object : UMAuthListener {
            override fun onStart(platform: SHARE_MEDIA) {
                Log.d("Login", "onStart 授权开始")
            }

            override fun onComplete(platform: SHARE_MEDIA, action: Int, data: Map<String, String>) {
                Log.d("Login", "onComplete 授权完成")
                val uid = data["uid"]
                val openid = data["openid"]
                val unionid = data["unionid"]
                val access_token = data["access_token"]
                val refresh_token = data["refresh_token"]
                val expires_in = data["expires_in"]
                val name = data["name"]
                val gender = data["gender"]
                val iconurl = data["iconurl"]
                Log.d("Login", "openid=$openid,iconurl=$iconurl,name=$name,gender=$gender")
                thirdLogin(platform, openid!!, iconurl!!, name!!)
            }

            override fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable) {
                Log.d("Login", "onError 授权失败")
            }

            override fun onCancel(platform: SHARE_MEDIA, action: Int) {
                Log.d("Login", "onCancel 授权取消")
            }
        })
    }

    private fun thirdLogin(
        platform: SHARE_MEDIA,
        open_id: String,
        iconurl: String,
        name: String
    ) {
        showLoading()
        val map: MutableMap<String, Any> = HashMap()
        // Any platform other than QQ is sent as "wx"; the only two callers pass QQ or WEIXIN.
        map["platform"] = if (platform == SHARE_MEDIA.QQ) {
            "qq"
        } else {
            "wx"
        }
        map["openid"] = open_id
        map["avatar"] = iconurl
        map["nickname"] = name
        ApiServerResponse.getInstence().thirdLogin(map, object :
            RetrofitObserver<BaseResponse<UserBean>>(this) {

            // Same persistence and navigation as the phone login path, with the token written
            // before the VIP flag.
            override fun onSuccess(response: BaseResponse<UserBean>) {
                dismissLoading()
                MMKVUtil.encode("SP_KEY_USER_ID", response.data.userinfo!!.id)
                MMKVUtil.encode("SP_KEY_TOKEN", response.data.userinfo!!.token)
                MMKVUtil.encode("SP_IS_VIP", response.data.is_vip)
                MMKVUtil.encode("SP_KEY_USER_INFO", response.data.userinfo)
                startActivity(Intent(baseContext, MainActivity::class.java))
                finish()
            }

            override fun onServiceError(response: BaseResponse<UserBean>) {
                dismissLoading()
                // When the response code is 250, the response data carries a user_id. It is passed
                // as a string extra to BindingPhoneActivity, and this screen stays open
                // underneath, unlike on the success path. Other service errors only show the
                // server message.
                if (250 == response.code) {
                    val bundle = Bundle()
                    bundle.putString("user_id", response.data.user_id.toString())
                    startActivity(
                        Intent(
                            baseContext,
                            BindingPhoneActivity::class.java
                        ).putExtras(bundle)
                    )
                } else {
                    showToast(this@LoginActivity, response.msg)
                }
            }

            override fun onNetError(e: Throwable) {
                dismissLoading()
                ExceptionHandle.handleException(e)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards activity results to UMShareAPI so the SDK can deliver the QQ or WeChat
        // authorization result to the listener set up in authorization.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Cancels the countdown before teardown so no pending tick or finish callback touches the
        // views of a destroyed activity.
        mTimer.cancel()
        super.onDestroy()
    }
}
