/*
 * Shows one appraisal's details and takes payment for it before opening ExamActivity. initView
 * reads the id and title from the intent and sets up the WebView. initData then fetches the
 * details, which fill the title, image, HTML body and button label. When info.is_pay is 0, the
 * button opens PayTypeDialog, and a non-zero PayTypeEvent makes createPay request a payment of
 * that type. An Alipay result reaches mHandler, a WeChat result arrives as WXPayEvent, and type 3
 * succeeds at once; every success goes through paySuccess. paySuccess sets isResume, so the next
 * onResume reloads the details.
 */
package com.prirerex.toob.ui.activity.test

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.ToastUtils
import com.prirerex.toob.Constants
import com.prirerex.toob.R
import com.prirerex.toob.base.BaseActivity
import com.prirerex.toob.bean.CommonEntity
import com.prirerex.toob.bean.PayInfoEntity
import com.prirerex.toob.bean.PayResult
import com.prirerex.toob.event.PayTypeEvent
import com.prirerex.toob.event.WXPayEvent
import com.prirerex.toob.ext.LoadServiceInit
import com.prirerex.toob.getCommonMap
import com.prirerex.toob.net.ApiServerResponse
import com.prirerex.toob.net.BaseResponse
import com.prirerex.toob.net.RetrofitObserver
import com.prirerex.toob.net.exception.ExceptionHandle
import com.prirerex.toob.net.loadCallBack.ErrorCallback
import com.prirerex.toob.net.loadCallBack.LoadingCallback
import com.prirerex.toob.showToast
import com.prirerex.toob.ui.dialog.PayTypeDialog
import com.prirerex.toob.utils.glide.GlideUtils
import com.prirerex.toob.utils.pay.WechatPayUtil
import com.hwangjr.rxbus.annotation.Subscribe
import com.kingja.loadsir.core.LoadService
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.zj.singclick.SingleClick
import kotlinx.android.synthetic.main.activity_test_details.*

class TestDetailsActivity : BaseActivity(), View.OnClickListener {
    // Wraps baseLay. Its retry reruns initData, and initView must assign it before initData or any
    // load callback runs.
    private lateinit var loadsir: LoadService<*>
    private var title = "测评详情"
    // Stays 0 when the intent has no extras. It is sent as appraisal_storeroom_id and detail_id
    // and passed to ExamActivity under "id".
    private var id = 0
    // Replaced by each successful load. onClick reads its is_pay, so a click before the first load
    // sees the default-constructed entity.
    private var info: CommonEntity = CommonEntity()
    // Holds the last non-zero type from PayTypeEvent. createPay's response handler reads it when
    // the reply arrives, not when the request is sent.
    private var type = 0
    // Set just before ExamActivity is opened. onResume clears it and reloads once, so the button
    // matches the new is_pay on return.
    private var isResume = false

    override fun layoutId(): Int {
        return R.layout.activity_test_details
    }

    override fun start() {}

    override fun initView() {
        loadsir = LoadServiceInit(findViewById<View>(R.id.baseLay)) {
            //点击重试时触发的操作
            initData()
        }
        // Missing keys give 0 for the id and the default string for the title.
        if (intent.extras != null) {
            id = intent.extras!!.getInt("id")
            title = intent.extras!!.getString("title", "测评详情")!!
        }

        mTopBar.setTitle(title)
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        initWebView()
        btn.setOnClickListener(this)
    }

    override fun initData() {
        // The loading page shows until loadData's callback swaps in the content or the error page.
        loadsir.showCallback(LoadingCallback::class.java)
        loadData()
    }

    private fun loadData() {
        val map = getCommonMap(baseContext)
        map["appraisal_storeroom_id"] = id
        ApiServerResponse.getInstence().appraisalDetail(map, object : RetrofitObserver<BaseResponse<CommonEntity>>(this) {
            @SuppressLint("SetTextI18n")
            override fun onSuccess(response: BaseResponse<CommonEntity>) {
                loadsir.showSuccess()
                info = response.data
                titleTv.text = info.name
                // An is_pay of 0 shows the fixed prefix followed by the price, so a price of 9.9
                // gives the prefix plus "9.9". Any other value shows the start label.
                if (info.is_pay == 0) {
                    btn.text = "单次付费" + info.price
                } else {
                    btn.text = "开始测试"
                }
                GlideUtils.showImageView(baseContext, R.mipmap.ic_placeholder_2_1, response.data.path, img)
                // 加载富文本
                showH5Info(response.data.appraisal_content!!)
            }

            // The error page's retry calls initData again.
            override fun onServiceError(response: BaseResponse<CommonEntity>) {
                showToast(this@TestDetailsActivity, response.msg)
                loadsir.showCallback(ErrorCallback::class.java)
            }

            override fun onNetError(e: Throwable) {
                loadsir.showCallback(ErrorCallback::class.java)
                ExceptionHandle.handleException(e)
            }

        })
    }

    private fun initWebView() {
        webview.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)
        webview.isVerticalScrollBarEnabled = false
        val settings = webview.settings
        // JavaScript and DOM storage are enabled. Wide viewport plus overview mode scale the page
        // to the view's width.
        settings.javaScriptEnabled = true
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.domStorageEnabled = true
        settings.blockNetworkImage = false
        settings.domStorageEnabled = true
        webview.webViewClient = object : WebViewClient() {
            // mailto: and tel: links go to the system through ACTION_VIEW, and returning true
            // stops the WebView from loading them. Returning false for every other URL lets the
            // WebView load it itself.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                //拨打电话，我们自己处理
                if (url.startsWith("mailto:") || url.startsWith("tel:")) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(intent)
                    return true
                }
                return false
            }
        }
        webview.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
            }
        }
    }

    // The fragment is wrapped by getHtmlData and loaded as UTF-8 HTML with no base or history URL.
    private fun showH5Info(url: String) {
        webview.loadDataWithBaseURL(null, getHtmlData(url), "text/html", "utf-8", null)
    }

    private fun getHtmlData(bodyHTML: String): String {
        // The viewport fixes the width to the device and disables zoom. max-width 100% scales wide
        // images down while keeping their aspect ratio, and break-word wraps long words.
        return "<html><head> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"><style>img{max-width: 100%; width:auto; height:auto;}body{word-wrap:break-word}</style></head><body>$bodyHTML</body></html>"
    }

    @SingleClick
    override fun onClick(v: View) {
        when (v.id) {
            // Unpaid items open the pay-type dialog, and paid items go straight to ExamActivity.
            R.id.btn -> if (info.is_pay == 0) {
                PayTypeDialog(this).show()
            } else {
                isResume = true
                val bundle = Bundle()
                bundle.putInt("id", id)
                startActivity(Intent(baseContext, ExamActivity::class.java).putExtras(bundle))
            }
        }
    }

    @Subscribe
    fun getPayTypeEventResult(event: PayTypeEvent) {
        // A type of 0 is ignored, so no payment request is made.
        if (event.type != 0) {
            type = event.type
            createPay()
        }
    }


    private fun createPay() {
        val map = getCommonMap(baseContext)
        // type is fixed at 1, pay_type is the chosen type, and detail_id is the appraisal id.
        map["type"] = 1
        map["pay_type"] = type
        map["detail_id"] = id

        ApiServerResponse.getInstence().createPay(map, object : RetrofitObserver<BaseResponse<PayInfoEntity>>(this) {
            @SuppressLint("SetTextI18n")
            override fun onSuccess(response: BaseResponse<PayInfoEntity>) {
                if (1 == type) {
                    val payInfo = response.data.sign
                    // payV2 blocks until the payment finishes, so it runs on a new thread. Its
                    // result map is handed to mHandler as a Message with what set to SDK_PAY_FLAG.
                    val payRunnable = Runnable {
                        val alipay = PayTask(this@TestDetailsActivity)
                        val result: Map<String, String> = alipay.payV2(payInfo, true)
                        val msg = Message()
                        msg.what = SDK_PAY_FLAG
                        msg.obj = result
                        mHandler.sendMessage(msg)
                    }
                    thread = Thread(payRunnable)
                    thread?.start()
                } else if (2 == type) {
                    // Builds the PayReq from the server fields with a fixed package value and the
                    // timestamp as a string. The outcome does not return here but later as a
                    // WXPayEvent.
                    val msgApi: IWXAPI = WechatPayUtil.getInstance(this@TestDetailsActivity).api
                    val request = PayReq()
                    request.appId = response.data.appid
                    request.partnerId = response.data.partnerid
                    request.prepayId = response.data.prepayid
                    request.packageValue = "Sign=WXPay"
                    request.nonceStr = response.data.noncestr
                    request.timeStamp = response.data.timestamp.toString()
                    request.sign = response.data.sign
                    msgApi.sendReq(request)
                } else if (3 == type) {
                    showToast(this@TestDetailsActivity, "支付成功")
                    paySuccess()
                }
            }

            // Errors only show a message and leave the page unchanged, so tapping the button again
            // retries.
            override fun onServiceError(response: BaseResponse<PayInfoEntity>) {
                showToast(this@TestDetailsActivity, response.msg)
            }

            override fun onNetError(e: Throwable) {
                ExceptionHandle.handleException(e)
            }
        })
    }

    // SDK_PAY_FLAG is the message code that mHandler matches for Alipay results. thread keeps the
    // most recently started payment thread.
    var SDK_PAY_FLAG = 0
    var thread: Thread? = null


    /**
     * 微信支付回调
     */
    @Subscribe
    fun getWXPayResult(event: WXPayEvent) {
        // Only a message of 1 counts as success, and any other value is ignored without feedback.
        if (1 == event.message) {
            showToast(this, "支付成功")
            paySuccess()
        }
    }

    // All three payment routes end here, repeating onClick's paid branch, including the reload on
    // return.
    fun paySuccess() {
        isResume = true
        val bundle = Bundle()
        bundle.putInt("id", id)
        startActivity(Intent(baseContext, ExamActivity::class.java).putExtras(bundle))
    }

    // Created with the no-argument Handler constructor during construction, so it runs on that
    // thread's looper. The toast and startActivity therefore happen there, not on the payment
    // thread.
    @SuppressLint("HandlerLeak")
    val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    @Suppress("UNCHECKED_CAST")
                    val result = msg.obj as Map<String, String>
                    val payResult = PayResult(result)
                    val resultStatus = payResult.resultStatus
                    // PayResult parses the SDK's map. Only a status equal to
                    // Constants.PAY_RESULT_STATUS is success, and anything else shows the memo.
                    if (TextUtils.equals(resultStatus, Constants.PAY_RESULT_STATUS)) {
                        showToast(this@TestDetailsActivity, "支付成功")
                        paySuccess()
                    } else {
                        ToastUtils.showShort(payResult.memo)
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (isResume) {
            // The flag is cleared before reloading, so each return from ExamActivity triggers one
            // refetch.
            isResume = false
            initData()
        }
    }
}
