/*
 * Answers web-page permission prompts in the call WebView. Each request's origin is compared, by
 * scheme and authority, with the parsed pageUrl, and video and audio capture are granted only on a
 * match.
 */
package com.example.ui.screens

import android.net.Uri
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient

class CoWatchLiveKitChromeClient(private val pageUrl: String) : WebChromeClient() {
    override fun onPermissionRequest(request: PermissionRequest?) {
        // Grant only the camera and microphone, and only to the call page's own origin
        request?.let {
            try {
                val page = Uri.parse(pageUrl)
                // Authority includes the port, so the same host on another port counts as a
                // different origin. A null origin never matches.
                val sameOrigin = it.origin?.scheme == page.scheme && it.origin?.authority == page.authority
                val allowed = it.resources.filter { r ->
                    sameOrigin && (r == PermissionRequest.RESOURCE_VIDEO_CAPTURE ||
                        r == PermissionRequest.RESOURCE_AUDIO_CAPTURE)
                }.toTypedArray()
                // A request that names only other resources, or that comes from another origin, is
                // denied outright instead of being left pending.
                if (allowed.isEmpty()) it.deny() else it.grant(allowed)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
