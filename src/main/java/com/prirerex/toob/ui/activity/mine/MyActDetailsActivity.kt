/*
 * Hosts a WebView that renders HTML fragments inside a fixed page shell, along with a top bar, a
 * load progress bar and an image banner. initView reads the id extra and configures the WebView:
 * JavaScript and DOM storage are turned on, the wide viewport uses overview mode, mailto and tel
 * links go to the system, and the progress bar follows load progress. showH5Info passes a fragment
 * through getHtmlData into loadDataWithBaseURL, and initBanner configures and starts the banner
 * from a list of image URLs. Lifecycle overrides pause, resume and destroy the WebView along with
 * the activity, and the back key steps through page history before it leaves.
 */
package com.prirerex.toob.ui.activity.mine

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView
import com.prirerex.toob.R
import com.prirerex.toob.base.BaseActivity
import com.prirerex.toob.utils.BannerImageLoader
import com.youth.banner.Banner
import com.youth.banner.BannerConfig
import com.youth.banner.Transformer
import com.youth.banner.listener.OnBannerListener
import com.zj.singclick.SingleClick

class MyActDetailsActivity : BaseActivity(), View.OnClickListener {
    private var actId = 0

    override fun initView() {
        val extras = intent.extras
        if (extras != null) {
            // getInt returns 0 when the key is absent, so actId stays 0 in that case.
            actId = extras.getInt("id")
        }

        mTopBar.setTitle("活动详情")
        mTopBar.addLeftBackImageButton().setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })


        findViewById<WebView>(R.id.webView).setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY)
        findViewById<WebView>(R.id.webView).setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)
        findViewById<WebView>(R.id.webView).isVerticalScrollBarEnabled = false
        // 支持js
        val settings = findViewById<WebView>(R.id.webView).settings
        settings.javaScriptEnabled = true
        //将图片调整到适合WebView的大小
        settings.useWideViewPort = true // 关键点
        // Together with useWideViewPort, this makes the page honour its viewport meta width and
        // zoom out to fit the screen.
        settings.loadWithOverviewMode = true
        settings.domStorageEnabled = true
        settings.blockNetworkImage = false // 解决图片不显示
        settings.domStorageEnabled = true
        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            // Returning true tells the WebView the URL was handled. A link such as "tel:" plus a
            // number opens the system dialer through ACTION_VIEW instead of loading in the page.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.startsWith("mailto:") || url.startsWith("tel:")) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(intent)
                    return true
                }
                // Every other scheme, http included, loads inside this WebView.
                return false
            }
        }

        // .设置WebView自动加载进度条
        findViewById<WebView>(R.id.webView).webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                findViewById<ProgressBar>(R.id.progressBar).progress = newProgress//设置进度值
                // Once loading reaches 100 the bar is hidden.
                if (newProgress == 100) {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE//加载完网页进度条消失
                }
                super.onProgressChanged(view, newProgress)
            }
        }


        val confirm = findViewById<TextView>(R.id.confirm)
        // The click is routed to onClick below, whose body is empty.
        confirm.setOnClickListener(this)
    }

    override fun start() {
        // initData is empty, so start does nothing further.
        initData()
    }

    override fun initData() {}

    /**
     * The banner's click listener has no body. Images cycle every 3000 ms with a centred circle
     * indicator.
     */
    private fun initBanner(bannerList: List<String>) {
        findViewById<Banner>(R.id.banner).setOnBannerListener(object : OnBannerListener {
            override fun OnBannerClick(i: Int) {

            }
        })
        // 设置banner样式
        findViewById<Banner>(R.id.banner).setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        // 设置图片加载器
        findViewById<Banner>(R.id.banner).setImageLoader(BannerImageLoader())
        // 设置图片集合
        findViewById<Banner>(R.id.banner).setImages(bannerList)
        // 设置banner动画效果
        findViewById<Banner>(R.id.banner).setBannerAnimation(Transformer.Default);
        // 设置自动轮播，默认为true
        findViewById<Banner>(R.id.banner).isAutoPlay(true)

        // 设置轮播时间
        findViewById<Banner>(R.id.banner).setDelayTime(3000)
        // 设置指示器位置（当banner模式中有指示器时）
        findViewById<Banner>(R.id.banner).setIndicatorGravity(BannerConfig.CENTER)

        // start() is called last so that it runs with the style, loader, images and timing set
        // above.
        findViewById<Banner>(R.id.banner).start()
    }

    fun showH5Info(url: String) {
        // The argument is used as body HTML, not fetched. With a null base URL the content has no
        // origin for relative links.
        findViewById<WebView>(R.id.webView).loadDataWithBaseURL(
            null,
            getHtmlData(url),
            "text/html",
            "utf-8",
            null
        )
    }

    private fun getHtmlData(bodyHTML: String?): String {
        val head =
            "<html><head> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"><style>img{max-width: 100%; width:auto; height:auto;}</style></head><body>"
        val end = "</body></html>"
        // Kotlin string concatenation turns a null body into the literal text "null". The img rule
        // caps width at 100%, so a 1200px-wide image in a 360px-wide viewport is drawn 360px wide.
        return head + bodyHTML + end
    }

    override fun onResume() {
        super.onResume()
        // HONEYCOMB is API 11, so the WebView's own pause and resume follow the activity on any
        // device at or above that level.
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

    override fun onDestroy() {
        super.onDestroy()
        // resumeTimers acts on the timers of every WebView in the process, not only this one, and
        // it runs before this view is destroyed.
        findViewById<WebView>(R.id.webView).resumeTimers()
        findViewById<WebView>(R.id.webView).destroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Check if the key event was the Back button and if there's history
        if (keyCode == KeyEvent.KEYCODE_BACK && findViewById<WebView>(R.id.webView).canGoBack()) {
            findViewById<WebView>(R.id.webView).goBack()
            // Returning true consumes the back key, so the activity stays open while there is page
            // history.
            return true
        }// If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event)
    }


    override fun layoutId(): Int {
        return R.layout.activity_my_act_details
    }

    @SingleClick
    override fun onClick(v: View) {
    }
}
