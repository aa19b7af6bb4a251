package com.briverex.itime.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.Toolbar
import com.briverex.itime.R

/** Shows a web page (extras [URL], [TITLE]) under a toolbar. */
class WebActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        toolbar.title = intent.getStringExtra(TITLE)
        setSupportActionBar(toolbar)
        val webView = findViewById<WebView>(R.id.web_view)!!
        webView.webViewClient = WebViewClient()
        intent.getStringExtra(URL)?.let(webView::loadUrl)
    }

    companion object {
        const val URL = "url"
        const val TITLE = "title"

        fun start(context: Context, title: String, url: String) {
            context.startActivity(Intent(context, WebActivity::class.java).putExtra(TITLE, title).putExtra(URL, url))
        }
    }
}
