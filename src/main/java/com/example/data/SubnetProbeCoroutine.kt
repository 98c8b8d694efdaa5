/*
 * Probes one host for a TV: a short TCP connect to DEFAULT_PORT weeds out silent addresses, then a
 * /status request supplies the name, pairing state and code. A successful reply becomes a
 * DiscoveredTv, which DiscoveredTvAddCoroutine adds to the shared list on the main thread. Every
 * failure is swallowed, so nothing propagates to the caller.
 */
package com.example.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

internal class SubnetProbeCoroutine(
    private val prefix: String,
    private val host: Int,
    private val foundList: MutableList<TvDeviceLinkManager.DiscoveredTv>,
    private val onTvFound: ((String, Int, String) -> Unit)?
) {
    suspend fun run() {
        try {
            // For example, prefix 192.168.1 and host 42 give 192.168.1.42.
            val ip = "$prefix.$host"
            // Quick check of port 8999 with a short socket timeout before the HTTP request
            val socket = java.net.Socket()
            try {
                // Gives up after 250 ms; the socket is closed at once, so the HTTP call opens its
                // own connection.
                socket.connect(java.net.InetSocketAddress(ip, TvDeviceLinkManager.DEFAULT_PORT), 250)
                socket.close()
                
                // Port open! Ask the TV for its status
                val statusRequest = Request.Builder()
                    .url("http://$ip:${TvDeviceLinkManager.DEFAULT_PORT}/status")
                    .get()
                    .build()
                TvDeviceLinkManager.httpClient.newCall(statusRequest).execute().use { statusResponse ->
                    if (statusResponse.isSuccessful) {
                        val jsonStr = statusResponse.body?.string() ?: ""
                        // Invalid JSON throws here and the host is dropped, as is any non-2xx
                        // reply.
                        val json = org.json.JSONObject(jsonStr)
                        val tvName = json.optString("tvName", "SwapnoFlix Android TV 4K")
                        val isPaired = json.optBoolean("isPaired", false)
                        val code = json.optString("pairingCode", "")
                        
                        val tv = TvDeviceLinkManager.DiscoveredTv(
                            ip = ip,
                            port = TvDeviceLinkManager.DEFAULT_PORT,
                            tvName = tvName,
                            isPaired = isPaired,
                            pairingCode = code
                        )
                        withContext(Dispatchers.Main) {
                            DiscoveredTvAddCoroutine(foundList, onTvFound, ip, tvName, tv).run()
                        }
                    }
                }
            } catch (e: Exception) {
                // Ignore port connection failures (common for most IPs in range)
            }
        } catch (e: Exception) {
            // fail silently
        }
    }
}
