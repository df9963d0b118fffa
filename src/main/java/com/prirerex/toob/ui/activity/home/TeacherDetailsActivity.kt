/*
 * Shows a teacher's detail page by sending the teacher id from the launching intent to the
 * lecturer-detail endpoint and rendering the returned HTML in a WebView. initView must run first,
 * because it creates the load-state wrapper and configures the WebView that later calls use. Each
 * load shows the loading layout, then switches to success or error depending on the response.
 */
package com.prirerex.toob.ui.activity.home

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.widget.NestedScrollView
import com.prirerex.toob.R
import com.prirerex.toob.base.BaseActivity
import com.prirerex.toob.bean.CommonEntity
import com.prirerex.toob.ext.LoadServiceInit
import com.prirerex.toob.getCommonMap
import com.prirerex.toob.net.ApiServerResponse
import com.prirerex.toob.net.BaseResponse
import com.prirerex.toob.net.RetrofitObserver
import com.prirerex.toob.net.exception.ExceptionHandle
import com.prirerex.toob.net.loadCallBack.ErrorCallback
import com.prirerex.toob.net.loadCallBack.LoadingCallback
import com.prirerex.toob.showToast
import com.kingja.loadsir.core.LoadService
import com.zj.singclick.SingleClick
import kotlinx.android.synthetic.main.activity_teacher_details.*

class TeacherDetailsActivity : BaseActivity(), View.OnClickListener {
    // Teacher id sent as video_teacher_id. It stays 0 when the intent has no extras, and getInt
    // also returns 0 for a missing key, so the request then goes out with 0.
    private var id = 0;
    private lateinit var loadsir: LoadService<Any>;
    override fun layoutId(): Int {
        return R.layout.activity_teacher_details
    }

    override fun initView() {
        // Wraps the nested scroll view so loading and error layouts can replace it. The lambda
        // calls initData, so the whole load restarts whenever LoadServiceInit invokes it.
        loadsir = LoadServiceInit(findViewById<NestedScrollView>(R.id.nestScroll))
            {
                initData()
            }
        if (intent.extras != null) {
            id = intent.extras!!.getInt("id");
        }
        mTopBar.setTitle("名师详情")
        mTopBar.addLeftBackImageButton()
            .setOnClickListener { finish() }
        initWebView()
    }

    override fun start() {
        initData()
    }

    override fun initData() {
        // The loading layout hides any earlier page or error view until the response chooses
        // between success and error.
        loadsir.showCallback(LoadingCallback::class.java);
        loadData();
    }


    private fun loadData() {
        // Common parameters come from getCommonMap, and only the teacher id is added on top of
        // them.
        val params = baseContext.getCommonMap()
        params.put("video_teacher_id", id)
        ApiServerResponse.getInstence().lecturerDetail(
            params,
            object : RetrofitObserver<BaseResponse<CommonEntity>>(this) {
                override fun onSuccess(data: BaseResponse<CommonEntity>) {
                    loadsir.showSuccess()
                    // The content must be non-null, because the !! throws otherwise. The success
                    // layout is shown before the HTML is loaded.
                    showH5Info(data.data.content!!)
                }

                override fun onServiceError(data: BaseResponse<CommonEntity>) {
                    showToast(this@TeacherDetailsActivity, data.msg)
                    loadsir.showCallback(ErrorCallback::class.java)

                }

                // A network failure shows the same error layout as a service error but no toast,
                // and the throwable goes to ExceptionHandle.
                override fun onNetError(e: Throwable) {
                    loadsir.showCallback(ErrorCallback::class.java)
                    ExceptionHandle.handleException(e)
                }
            })
    }

    @SingleClick
    override fun onClick(v: View) {

        when (v.id) {
        }
    }

    private fun initWebView() {
        webview.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        webview.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY

        webview.isVerticalScrollBarEnabled = false
        val webSettings: WebSettings = webview.settings
        //设置WebView可以使用JavaScript
        webSettings.javaScriptEnabled = true
        // A wide viewport lets the viewport meta tag added by getHtmlData take effect, and
        // overview mode fits wider content to the screen.
        webSettings.useWideViewPort = true;
        webSettings.loadWithOverviewMode=true
        webSettings.domStorageEnabled = true
        webSettings.blockNetworkImage = false
        //开启本地DOM存储。
        webSettings.domStorageEnabled = true
        webview.setWebViewClient(object : WebViewClient() {
            // mailto: and tel: links are handed to the system instead of the WebView
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.startsWith("mailto:") || url.startsWith("tel:")) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(intent)
                    return true
                }
                // Any other URL returns false, so the WebView loads it itself.
                return false
            }
        })

        webview.setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
            }
        })
    }

    private fun showH5Info(webViewContent: String) {
        // A null base URL leaves the page on about:blank, so relative links or image paths in the
        // content do not resolve.
        webview.loadDataWithBaseURL(null, getHtmlData(webViewContent), "text/html", "utf-8", null)
    }

    /**
     * 将html文本内容中包含img标签的图片，宽度变为屏幕宽度，高度根据宽度比例自适应
     **/
    private fun getHtmlData(bodyHTML: String): String {
        // The shell disables zoom and caps every img at its container width, with the height
        // following the ratio. For example, a 1200x800 image on a 360-wide screen shows at
        // 360x240, while a 300-wide image keeps its size. Long words wrap instead of overflowing.
        val head = ("<html><head>" +
                " <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">" +
                "<style>img{max-width: 100%; width:auto; height:auto;}body{" +
                "word-wrap:break-word" +
                "}</style>" +
                "</head>" + "<body>")
        val foot = "</body></html>"
        return head + bodyHTML + foot
    }
}
