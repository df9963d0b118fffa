/*
 * Shows web content inside the WebViewActivity screen, driven by intent extras. The title extra
 * goes to the top bar, and the type extra chooses between loading the url extra directly and
 * rendering the content extra through showH5Info.
 */
package com.prirerex.toob.ui.activity

import android.os.Bundle
import android.webkit.WebView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton

class H5UrlActivity : WebViewActivity() {

    private var isCollection = false
    private var rightButton: QMUIAlphaImageButton? = null
    private var type: Int = 0
    private var timeStr: Int = 0
    private var title: String = ""
    private var content: String = ""
    private var url: String = ""

    override fun getData(webView: WebView) {
        val bundle: Bundle? = intent.extras
        if (bundle != null) {
            type = bundle.getInt("type", 0)
            title = bundle.getString("title", "")
            url = bundle.getString("url", "")
            content = bundle.getString("content", "")
            mTopBar.setTitle(title)
            // Only the types -1 and 0 are handled, and a missing type counts as 0. Any other value
            // leaves the web view unloaded, and with no extras at all even the title stays unset.
            when (type) {
                -1 -> {
                    webView.loadUrl(url)
                }
                0 -> {
                    showH5Info(content)
                }
            }
        }
    }


    override fun setShareIcon() {
    }

    override fun initTolBar() {
    }
}
