/*
 * Tells the TV at ip and port to disconnect with one GET; no result or error is reported back.
 */
package com.example.data

import okhttp3.Request

internal class DisconnectFromTvCoroutine(
    private val ip: String,
    private val port: Int
) {
    fun run() {
        try {
            val ipPort = "$ip:$port"
            val url = "http://$ipPort/disconnect"
            val request = Request.Builder()
                .url(url)
                .get()
                .build()
            // The response is closed unread so its connection is released.
            TvDeviceLinkManager.httpClient.newCall(request).execute().close()
        } catch (e: Exception) {
            // fail silently
        }
    }
}
