/*
 * Hosts a WebView that loads a URL and gets a background color, both taken from the arguments
 * Bundle that newInstance builds. onViewCreated sets up the WebView settings and a client that
 * shows the loading indicator when a page starts and hides it when the page finishes, then loads
 * the URL if one was given. loadUrl and evaluateScript pass straight to the WebView, so they work
 * only after onCreateView has set mBinding.
 */
package com.briverex.itime.ui.fragment

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.blankj.utilcode.util.LogUtils
import com.briverex.itime.databinding.FragmentWebBinding

class WebFragment : BaseFragment() {

    private lateinit var mBinding: FragmentWebBinding
    /**
     * Last URL passed to loadUrl, empty until the first load; only this class can set it.
     */
    var url: String = ""
        private set

    companion object {
        private const val ARG_URL = "url"
        private const val ARG_BG_COLOR = "backgroundColor"

        /**
         * The default color 0 is fully transparent as an ARGB int.
         */
        fun newInstance(url: String, backgroundColor: Int = 0): WebFragment {
            val args = Bundle()
            args.putString(ARG_URL, url)
            args.putInt(ARG_BG_COLOR, backgroundColor)
            val fragment = WebFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without a parent; the fragment framework attaches the returned root itself.
        mBinding = FragmentWebBinding.inflate(inflater)
        return mBinding.root
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mBinding.webView.settings.javaScriptEnabled = true
        mBinding.webView.settings.javaScriptCanOpenWindowsAutomatically = true
        mBinding.webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        mBinding.webView.settings.blockNetworkImage = false
        mBinding.webView.settings.allowFileAccess = true
        mBinding.webView.settings.domStorageEnabled = true
        mBinding.webView.settings.forceDark = WebSettings.FORCE_DARK_AUTO
        mBinding.webView.settings.pluginState = WebSettings.PluginState.ON

        mBinding.webView.webChromeClient = WebChromeClient()
        // Shows the loading indicator when each page starts and hides it when the page finishes,
        // including redirects and in-page navigations.
        mBinding.webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                mBinding.loading.hide()
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                LogUtils.d("Loading url:$url")
                mBinding.loading.show()
            }
        }

        // A fragment made without newInstance has no arguments, so nothing is loaded and the
        // background is left as it is.
        arguments?.let {
            val url = it.getString(ARG_URL, "")
            // An empty URL skips loading, so the WebView stays blank and url stays empty.
            if (url.isNotEmpty()) {
                loadUrl(url)
            }
            // A missing color key reads as 0, giving a transparent background.
            mBinding.webView.setBackgroundColor(it.getInt(ARG_BG_COLOR))
        }
    }


    /**
     * The callback receives the script's result as a JSON-encoded string on the main thread.
     */
    fun evaluateScript(script: String, callback: ValueCallback<String>) {
        mBinding.webView.evaluateJavascript(script, callback)
    }

    fun loadUrl(url: String) {
        mBinding.webView.loadUrl(url)
        this.url = url
    }
}
