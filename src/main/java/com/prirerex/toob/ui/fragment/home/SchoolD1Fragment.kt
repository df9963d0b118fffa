/*
 * Shows an HTML fragment in a WebView, with a progress bar that hides once loading completes.
 * getInstance puts the markup into the arguments under "content", and initView reads it back and
 * configures the WebView and its two clients. initView then calls showH5Info, which wraps the
 * markup into a full page with getHtmlData and loads it from a string. onResume and onPause
 * forward the fragment's lifecycle to the WebView.
 */
package com.prirerex.toob.ui.fragment.home

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.prirerex.toob.R
import com.prirerex.toob.base.BaseFragment

class SchoolD1Fragment : BaseFragment(), View.OnClickListener {
    private var content: String? = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_h5

    }

    override fun lazyLoad() {


    }

    override fun initView() {
        content = requireArguments().getString("content")

        requireView().findViewById<WebView>(R.id.webView).scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        // This overrides the line above, so the inside-overlay style takes effect.
        requireView().findViewById<WebView>(R.id.webView).scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        requireView().findViewById<WebView>(R.id.webView).isVerticalScrollBarEnabled = false

        val webSettings = requireView().findViewById<WebView>(R.id.webView).settings

        webSettings.javaScriptEnabled = true
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true

        webSettings.blockNetworkImage = false
        webSettings.domStorageEnabled = true
        webSettings.domStorageEnabled = true
        //覆盖WebViewClient对象
        requireView().findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // mailto: and tel: links go to whichever app handles ACTION_VIEW, and returning
                // true keeps the WebView from loading them; any other URL returns false, so the
                // WebView navigates itself.
                if (url.startsWith("mailto:") || url.startsWith("tel:")) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(intent)
                    return true
                }
                return false
            }
        }
        requireView().findViewById<WebView>(R.id.webView).webChromeClient = object : WebChromeClient() {

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                if (requireView().findViewById<ProgressBar>(R.id.progressBar) != null) {
                    requireView().findViewById<ProgressBar>(R.id.progressBar).progress = newProgress
                    // Progress runs from 0 to 100; the bar is hidden at 100, and nothing here
                    // shows it again for later loads.
                    if (newProgress == 100) {
                        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    }
                }

                super.onProgressChanged(view, newProgress)
            }
        }


        // content comes from getInstance's arguments and is never null on that path.
        showH5Info(content!!)
    }

    override fun onClick(v: View?) {

    }


    private fun loadData() {

    }


    /**
     * The string is used as HTML body markup, not fetched as an address; with a null base URL,
     * relative links resolve against about:blank.
     */
    fun showH5Info(url: String) {
        requireView().findViewById<WebView>(R.id.webView).loadDataWithBaseURL(null, getHtmlData(url), "text/html", "utf-8", null)


    }

    private fun getHtmlData(bodyHTML: String): String {


        // Adds a device-width, non-zoomable viewport and caps images at the page width; e.g.
        // "<p>a</p>" becomes this head followed by "<body><p>a</p></body></html>".
        return "<html><head> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">" + "<style>img{max-width: 100%; width:auto; height:auto;}</style>" + "</head>" +
                "<body>" +
                bodyHTML + "</body></html>"
    }

    override fun onResume() {
        super.onResume()
        // Keeps the WebView's paused or resumed state in step with the fragment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            requireView().findViewById<WebView>(R.id.webView).onResume()
        }
    }

    override fun onPause() {
        super.onPause()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            requireView().findViewById<WebView>(R.id.webView).onPause()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
    }


    companion object {

        fun getInstance(content: String): SchoolD1Fragment {
            val fragment = SchoolD1Fragment()
            val args = Bundle()
            // The bundle is attached before it is filled; this works because the fragment holds
            // the same Bundle object that putString then updates.
            fragment.arguments = args
            args.putString("content", content)
            return fragment
        }
    }
}
