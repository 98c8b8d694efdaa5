package com.example.ui.screens

import android.webkit.PermissionRequest
import android.webkit.WebChromeClient

class CoWatchLiveKitChromeClient : WebChromeClient() {
    override fun onPermissionRequest(request: PermissionRequest?) {
        // Grant every resource the page requests
        request?.let {
            try {
                it.grant(it.resources)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
