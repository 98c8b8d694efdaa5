/*
 * Returning false lets the WebView load every navigated URL itself instead of handing it to
 * another app.
 */
package com.example.ui.screens

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class CoWatchLiveKitWebViewClient : WebViewClient() {
    // Keep all navigation inside the WebView
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean = false
}
