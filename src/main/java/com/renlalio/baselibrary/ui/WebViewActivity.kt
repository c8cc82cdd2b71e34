/*
 * Shows a page in a WebView. Its entry point here, goToPrivacyPolicy, opens the privacy policy
 * bundled in the app's assets.
 */
package com.renlalio.baselibrary.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.renlalio.baselibrary.R

class WebViewActivity : AppCompatActivity(R.layout.activity_web_view) {

    companion object {
        private const val URL_KEY = "url_key"
        private const val PRIVACY_POLICY_URL = "file:///android_asset/privacy_policy.html"

        fun goToPrivacyPolicy(context: Context) {
            context.startActivity(
                Intent(context, WebViewActivity::class.java).putExtra(URL_KEY, PRIVACY_POLICY_URL)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no URL extra the WebView stays empty, and JavaScript keeps the WebView default of
        // off.
        intent.getStringExtra(URL_KEY)?.let { findViewById<WebView>(R.id.webView).loadUrl(it) }
    }
}
