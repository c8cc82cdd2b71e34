/*
 * Opens a URL handed in through getIntent inside a WebView that has JavaScript turned on.
 */
package com.renlalio.baselibrary.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.renlalio.baselibrary.R

class PlayActivity : AppCompatActivity(R.layout.activity_play) {

    companion object {
        private const val URL_KEY = "url_key"

        /**
         * The URL is stored under URL_KEY, the same key onCreate reads back.
         */
        fun getIntent(context: Context, url: String): Intent =
            Intent(context, PlayActivity::class.java).putExtra(URL_KEY, url)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = findViewById<WebView>(R.id.webView)
        // A WebView has JavaScript off by default, so pages that need scripts depend on this line.
        webView.settings.javaScriptEnabled = true
        // A plain client keeps the pay pages inside this WebView instead of a browser.
        webView.webViewClient = WebViewClient()
        // When there is no URL extra nothing is loaded, and the WebView stays blank.
        intent.getStringExtra(URL_KEY)?.let { webView.loadUrl(it) }
    }
}
