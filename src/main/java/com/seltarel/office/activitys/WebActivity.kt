/*
 * Opens a url in an in-app WebView under a caller-given title. The url and title travel as intent
 * extras, and onBaseCreate reads them back.
 */
package com.seltarel.office.activitys

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.seltarel.lib_base.LibBaseActivity
import com.seltarel.office.R

/** Shows the document editor page that the document service returned. */
class WebActivity : LibBaseActivity() {
    companion object {
        /**
         * url may be null; it is turned into an empty string when loaded.
         */
        fun startActivity(context: Context, url: String?, title: String) {
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("title", title)
            // The callers may be on an OkHttp thread with a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.act_web_layout

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        setStatusBar()
        findViewById<ImageView>(R.id.backClick).setOnClickListener { finish() }
        findViewById<TextView>(R.id.titleTv).text = intent.getStringExtra("title")
        val webView = findViewById<WebView>(R.id.webView)
        // The page needs JavaScript and DOM storage turned on, or a script-driven page may not
        // work in the WebView.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // With a WebViewClient set, the links the page follows load inside this WebView instead of
        // handing off to a browser.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }
}
