/*
 * Shows an activity's details as HTML in a WebView, with a signup button whose look and action
 * depend on whether the user has already applied. Each load goes through inData, which first
 * switches the LoadService wrapper to its loading layout. On success the content is shown; on any
 * failure the error layout appears, and its retry calls inData again. inData runs from start and
 * again on every onResume, so coming back from ActApplyActivity fetches the detail again and
 * updates the button.
 */
package com.prirerex.toob.ui.activity.home

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import com.prirerex.toob.R
import com.prirerex.toob.base.BaseActivity
import com.prirerex.toob.bean.CommonEntity
import com.prirerex.toob.ext.LoadServiceInit
import com.prirerex.toob.getCommonMap
import com.prirerex.toob.showToast
import com.prirerex.toob.net.ApiServerResponse
import com.prirerex.toob.net.BaseResponse
import com.prirerex.toob.net.RetrofitObserver
import com.prirerex.toob.net.exception.ExceptionHandle
import com.prirerex.toob.net.loadCallBack.ErrorCallback
import com.prirerex.toob.net.loadCallBack.LoadingCallback
import com.kingja.loadsir.core.LoadService
import com.zj.singclick.SingleClick
import kotlinx.android.synthetic.main.activity_act_details.*

class ActDetailsActivity : BaseActivity(), View.OnClickListener {


    override fun start() {
        inData()
    }

    override fun initData() {

    }

    override fun initView() {
        // This must run before any call to inData, because loadsir is lateinit and every load path
        // uses it. The lambda is the retry action of the error layout.
        loadsir = LoadServiceInit(baseLay) { inData() }
        val bundle = this@ActDetailsActivity.intent.extras
        if (bundle != null) {
            // Without extras, id stays 0 and the request is sent with active_id 0.
            id = bundle.getInt("id")
        }
        mTopBar.setTitle("活动详情")
        mTopBar.addLeftBackImageButton().setOnClickListener { this@ActDetailsActivity.finish() }
        initWebView()
        btn.setOnClickListener(this)
    }


    override fun layoutId(): Int {
        return R.layout.activity_act_details
    }

    private fun inData() {
        loadsir.showCallback(LoadingCallback::class.java)
        loadData()
    }

    private fun loadData() {

        val maps = baseContext.getCommonMap()
        maps["active_id"] = id

        ApiServerResponse.getInstence().activityDetail(
            maps,
            object : RetrofitObserver<BaseResponse<CommonEntity>>(this@ActDetailsActivity) {
                override fun onSuccess(reponse: BaseResponse<CommonEntity>) {
                    this@ActDetailsActivity.loadsir.showSuccess()
                    // A null content becomes an empty string, so the WebView still gets the
                    // wrapping page, with an empty body.
                    showH5Info(reponse.data.content ?: "")
                    //是否报名
                    if (1 == reponse.data.is_apply) {
                        btn.text = "已报名"
                        btn.setBackgroundResource(R.drawable.common_textview_border_grey_20)
                        // In the applied state, clicks go to onClick, whose when has no branches,
                        // so tapping does nothing.
                        btn.setOnClickListener(this@ActDetailsActivity)
                    } else {
                        btn.text = "立即报名"
                        btn.setBackgroundResource(R.drawable.common_textview_border_primary_20)
                        // This variable is local to the callback, so each successful reload gives
                        // a fresh listener whose first tap always passes.
                        var lastClick = 0L
                        btn.setOnClickListener {
                            //1500 毫秒内的重复点击忽略
                            val interval = System.currentTimeMillis() - lastClick
                            // The timestamp is updated even for ignored taps. For example, taps at
                            // 0, 1000 and 2000 ms open the signup screen only once, because each
                            // interval is measured from the previous tap, not the last accepted
                            // one.
                            lastClick = System.currentTimeMillis()
                            if (interval < 1500) {
                                return@setOnClickListener
                            }
                            /*报名*/
                            val bundle = Bundle()
                            bundle.putInt("id", this@ActDetailsActivity.id)
                            this@ActDetailsActivity.startActivity(
                                Intent(this@ActDetailsActivity.baseContext, ActApplyActivity::class.java).putExtras(bundle)
                            )
                        }
                    }
                }

                override fun onServiceError(response: BaseResponse<CommonEntity>) {
                    this@ActDetailsActivity.showToast(response.msg)
                    this@ActDetailsActivity.loadsir.showCallback(ErrorCallback::class.java)
                }

                override fun onNetError(e: Throwable) {
                    this@ActDetailsActivity.loadsir.showCallback(ErrorCallback::class.java)
                    ExceptionHandle.handleException(e)

                }
            })
    }

    private fun initWebView() {
        webview.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        webview.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        webview.isVerticalScrollBarEnabled = false
        val webSettings = webview.settings
        webSettings.javaScriptEnabled = true
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.domStorageEnabled = true
        webSettings.blockNetworkImage = false
        webSettings.domStorageEnabled = true

        webview.setWebViewClient(object : WebViewClient() {


            // Returning true keeps the WebView from loading the mailto or tel URL after the
            // external intent is sent. Returning false lets the WebView load any other URL itself.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

                //mailto: 和 tel: 链接交给外部应用打开
                if (url.startsWith("mailto:")
                    || url.startsWith("tel:")
                ) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    return true
                }
                return false
            }
        })
        webview.setWebChromeClient(object : WebChromeClient() {

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)

            }
        })
    }

    fun showH5Info(url: String) {
        // With a null base URL, relative links and image paths in the content have nothing to
        // resolve against.
        webview.loadDataWithBaseURL(null, getHtmlData(url), "text/html", "utf-8", null)
    }

    private fun getHtmlData(bodyHTML: String): String {
        // Wraps the fragment in a page whose viewport matches the device width with zooming
        // disabled. Its CSS caps images at the screen width and breaks long words, so the content
        // fits without horizontal scrolling.
        val head =
            "<html><head> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"><style>img{max-width: 100%; width:auto; height:auto;}body{word-wrap:break-word}</style></head><body>"
        val end = "</body></html>"
        return head + bodyHTML + end
    }

    @SingleClick
    override fun onClick(v: View) {
        when (v.id) {

        }
    }

    override fun onResume() {
        super.onResume()
        // Fetches the detail again on every return to this screen, so the button reflects a signup
        // just made in ActApplyActivity.
        inData()
    }

    private var id =0 //id
    // Set in initView. Reading it earlier throws, because it is lateinit.
    private lateinit var loadsir: LoadService<Any>//加载失败布局
}
