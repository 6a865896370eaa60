package com.synetec.libplugins.ui

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity

/**
 * Shows the page whose URL is given in the "web_view_url" extra (disclaimer, EULA, privacy policy).
 */
class WebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        // getStringExtra returns null when the extra is absent; the fallback keeps null from
        // reaching loadUrl.
        webView.loadUrl(intent.getStringExtra("web_view_url") ?: "")
    }
}
