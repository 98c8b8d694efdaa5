package com.example.data

import android.util.Log
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun sendCommand(
    effectiveIp: String,
    port: Int,
    code: String,
    action: String,
    value: String,
    extra: String
) {
    // This becomes true only on a successful LAN response, so exceptions and non-success codes
    // both fall through to the relay.
    var sentLocally = false

    // 1. Try direct LAN first
    if (effectiveIp.isNotBlank() && port > 0) {
        try {
            val json = JSONObject().apply {
                put("action", action)
                put("value", value)
                put("extra", extra)
            }
            val body = json.toString().toRequestBody("application/json".toMediaType())
            val request = Request.Builder()
                .url("http://$effectiveIp:$port/command")
                .post(body)
                .build()
            
            TvDeviceLinkManager.httpClient.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    sentLocally = true
                    Log.i("TvDeviceLinkManager", "Local command [$action:$value] sent to $effectiveIp:$port")
                } else {
                    Log.d("TvDeviceLinkManager", "Direct local command returned code ${response.code}")
                }
            }
        } catch (e: Exception) {
            Log.d("TvDeviceLinkManager", "Direct local command failed (${e.message}), trying Cloud Relay")
        }
    }

    // If the code is blank and the LAN attempt failed, the function ends here without a final log.
    if (!sentLocally && code.isNotBlank()) {
        // 2. Cloud relay fallback, trying each gateway in turn
        val relayJson = JSONObject().apply {
            // The key is the value when it is non-blank, otherwise the action. For example,
            // ("KEY", "UP") gives "UP" and ("KEY", "") gives "KEY".
            put("key", if (value.isNotBlank()) value else action)
            put("action", action)
            put("value", value)
            put("extra", extra)
            put("code", code)
        }
        // The body is built once and reused for the request to each gateway.
        val relayBody = relayJson.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
        
        for (baseUrl in TvDeviceLinkManager.CLOUD_GATEWAY_URLS) {
            try {
                val request = Request.Builder()
                    .url("$baseUrl/api/tv/remote-key")
                    .post(relayBody)
                    .build()
                
                // A non-success status does not throw, so the loop moves on to the next gateway
                // without logging that response.
                val success = TvDeviceLinkManager.httpClient.newCall(request).execute().use { 
                    it.isSuccessful
                }
                if (success) {
                    Log.i("TvDeviceLinkManager", "Command [$action:$value] successfully dispatched via Cloud Relay ($baseUrl)")
                    // Returning exits the whole function, which also skips the final error log.
                    return // Stop failover loop
                }
            } catch (e: Exception) {
                Log.w("TvDeviceLinkManager", "Cloud Relay ($baseUrl) failed (${e.message})")
                // Try the next gateway
                continue
            }
        }
        // This is reached only after every gateway has thrown or answered with a non-success
        // status.
        Log.e("TvDeviceLinkManager", "Command [$action:$value] could not be delivered via LAN or any Cloud Relay")
    }
}
