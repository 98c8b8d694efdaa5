/*
 * Asks the TV at a given address for its /status and reports the outcome on the main thread
 * through one of two handlers, which also receive onResult.
 */
package com.example.data

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

internal class ConnectDirectlyCoroutine(
    private val cleanIp: String,
    private val port: Int,
    private val tvName: String,
    private val context: Context,
    private val onResult: (Boolean, String) -> Unit
) {
    suspend fun run() {
        // An exception while building, sending or reading the request goes to the unreachable
        // branch with the given tvName; the HTTP status code itself is never checked.
        try {
            val statusRequest = Request.Builder()
                .url("http://$cleanIp:$port/status")
                .get()
                .build()
            val statusResponse = TvDeviceLinkManager.httpClient.newCall(statusRequest).execute()
            val bodyStr = statusResponse.body?.string() ?: ""
            // An empty or non-JSON body still counts as reached: it becomes an empty object, so
            // name falls back to tvName.
            val json = try { org.json.JSONObject(bodyStr) } catch (e: Exception) { org.json.JSONObject() }
            val name = json.optString("tvName", tvName)

            withContext(Dispatchers.Main) {
                reachedOnMain(cleanIp, port, name, context, onResult)
            }
        } catch (e: Exception) {
            // The status check failed; report back on the main thread with the given name
            withContext(Dispatchers.Main) {
                unreachableOnMain(cleanIp, port, tvName, context, onResult)
            }
        }
    }
}
