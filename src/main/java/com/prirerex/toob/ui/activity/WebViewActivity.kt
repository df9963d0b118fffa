/*
 * Abstract base screen that hosts one WebView, sets it up, and passes the activity lifecycle and
 * back navigation on to it. Subclasses choose what loads through getData, which receives the
 * WebView, and fill the top bar through initTolBar, which both initView and initData call. The
 * top-bar back button and the hardware back key both step back through the WebView's history
 * first, and finish the activity only when no history is left. Each access looks the WebView up
 * again by id instead of keeping it in a field.
 */
package com.prirerex.toob.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.prirerex.toob.R
import com.prirerex.toob.base.BaseActivity

/**
 * 显示h5
 */
abstract class WebViewActivity : BaseActivity() {
    override fun start() {
    }

    @SuppressLint("ResourceAsColor", "SetJavaScriptEnabled")
    override fun initView() {
        // Like onKeyDown, this undoes in-page navigation one step at a time before it leaves the
        // screen.
        mTopBar.addLeftBackImageButton().setOnClickListener {
            if (findViewById<WebView>(R.id.webView).canGoBack()){
               findViewById<WebView>(R.id.webView).goBack()
            }else{
                finish()
            }
        }
        initTolBar()
        findViewById<WebView>(R.id.webView).apply {
            //设置滚动条样式
            scrollBarStyle= View.SCROLLBARS_OUTSIDE_OVERLAY
            //设置滚动条样式
            scrollBarStyle= View.SCROLLBARS_INSIDE_OVERLAY
            //隐藏垂直滚动条
            isVerticalScrollBarEnabled = false
            // JavaScript and DOM storage are on, and the wide viewport with overview mode fits
            // pages to the screen width.
            settings.apply {
                javaScriptEnabled = true
                useWideViewPort = true //设置此属性，可任意比例缩放。大视图模式
                loadWithOverviewMode = true //缩放至屏幕大小
                domStorageEnabled = true //开启DOM
                blockNetworkImage = false //设置需要自动加载的图片
                setDomStorageEnabled(true)
                setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS)
            }
        }
        findViewById<WebView>(R.id.webView).setWebViewClient(object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Only mailto: and tel: links leave the WebView, handed to an app for ACTION_VIEW;
                // returning false for every other URL lets the WebView load it itself.
                return if (url.startsWith("mailto:") || url.startsWith("tel:")) {
                    val intent =  Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(intent)
                    true
                } else {
                    false
                }
            }

            // The top bar takes the page title only when the activity title is exactly "wap" and
            // the page reports a non-empty title; otherwise the bar keeps its title.
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                //获取WebView访问链接的标题
                if ("wap".equals(title) && !TextUtils.isEmpty(view.title)) {
                    mTopBar.setTitle(view.title)
                }
            }
        })
        findViewById<WebView>(R.id.webView).setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(
                view: WebView,
                newProgress: Int
            ) {
                // The bar follows the load percentage and is hidden at 100; nothing in this class
                // makes it visible again for later loads.
                findViewById<ProgressBar>(R.id.progressBar).progress=newProgress
                if (newProgress == 100) {
                    findViewById<ProgressBar>(R.id.progressBar).visibility=View.GONE
                }
                super.onProgressChanged(view, newProgress)
            }
        })
    }

    abstract fun getData(webView :WebView)
    override fun initData() {
        getData(findViewById(R.id.webView))
        initTolBar()
    }

    abstract fun initTolBar()
    abstract fun setShareIcon()

    /**
     * 显示 HTML 内容
     *
     */
    fun showH5Info(url: String) {
        // The fragment is wrapped in a full page with a device-width viewport and an image width
        // cap, so wide images shrink to the screen.
        // With a null base URL, relative links and image paths in the fragment do not resolve
        // against any site.
        findViewById<WebView>(R.id.webView).loadDataWithBaseURL(null, getHtmlData(url), "text/html", "utf-8", null)
    }

    /**
     * Builds the page as head + body + end, so an input of <p>x</p> becomes a full html document
     * with that paragraph as its only body content.
     */
    private fun getHtmlData(bodyHTML: String): String {
        val head: String =
            "<html><head> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">" +
                    "<style>img{max-width: 100%; width:auto; height:auto;}" +
                    "body{word-wrap:break-word}</style></head><body>"
        val end = "</body></html>"
        return head + bodyHTML + end
    }

    override fun onResume() {
        super.onResume()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            findViewById<WebView>(R.id.webView).onResume()
        }
    }

    override fun onPause() {
        super.onPause()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            findViewById<WebView>(R.id.webView).onPause()
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_h5
    }
    override fun onDestroy() {
        super.onDestroy()
        // resumeTimers acts on the JavaScript timers of every WebView in the process, not only
        // this one, and runs just before this WebView is destroyed.
        findViewById<WebView>(R.id.webView).resumeTimers()
        findViewById<WebView>(R.id.webView).destroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is consumed while history exists; any other key, or back with no history,
        // goes to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && findViewById<WebView>(R.id.webView).canGoBack()) {
            findViewById<WebView>(R.id.webView).goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
