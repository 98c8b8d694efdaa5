/*
 * Exposes two methods to WebView JavaScript that forward the video-end and playback-time events to
 * the Kotlin callbacks given to the constructor.
 */
package com.example.ui.screens

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

class PlayTubeJsBridge(private val onVideoEnded: () -> Unit, private val onProgressUpdate: (Long) -> Unit) {
    @JavascriptInterface
    fun onEnded() {
        // Run on the Android main thread
        Handler(Looper.getMainLooper()).post {
            onVideoEnded()
        }
    }

    @JavascriptInterface
    fun onTimeUpdate(seconds: Float) {
        // Fractional seconds are truncated, so 0.9 becomes 0 and is dropped by the check below,
        // while 12.7 reports 12.
        val s = seconds.toLong()
        if (s > 0L) {
            onProgressUpdate(s)
        }
    }
}
