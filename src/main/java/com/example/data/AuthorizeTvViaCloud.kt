/*
 * Sends a TV pairing code, the client device name and an optional profile to each cloud gateway in
 * turn until one confirms the pairing. The outcome goes back through onResult on the main thread.
 * The body is built once and posted to each gateway's confirm endpoint. The blocking HTTP calls
 * run on the IO dispatcher.
 */
package com.example.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun authorizeTvViaCloud(
    code: String, 
    clientDeviceName: String,
    authProfile: TvDeviceLinkManager.AuthProfilePayload?,
    onResult: (Boolean, String) -> Unit
) = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
    // Normalises the code before sending, e.g. " SWAP-12-34 " trims to "SWAP-12-34", loses "SWAP-"
    // to give "12-34", then loses dashes to give "1234".
    val cleanCode = code.trim().replace("SWAP-", "").replace("-", "")
    val json = JSONObject().apply {
        put("code", cleanCode)
        put("clientDeviceName", clientDeviceName)
        if (authProfile != null) {
            put("authProfile", JSONObject().apply {
                put("userId", authProfile.userId)
                put("displayName", authProfile.displayName)
                put("email", authProfile.email)
                put("tier", authProfile.tier)
                put("avatarUrl", authProfile.avatarUrl)
                put("token", authProfile.token)
            })
        }
    }
    
    val mediaType = "application/json; charset=utf-8".toMediaType()
    // The same request body is reused for every gateway attempt.
    val body = json.toString().toRequestBody(mediaType)
    
    var success = false
    // Only exceptions overwrite this, so a gateway that answers with an HTTP error, or with a
    // success body lacking the pairing flags, leaves the previous message in place.
    var lastErr = "Could not reach cloud gateway"
    
    // Gateways are tried in list order, and the first confirmed pairing ends the loop.
    for (baseUrl in TvDeviceLinkManager.CLOUD_GATEWAY_URLS) {
        try {
            val request = Request.Builder()
                .url("$baseUrl/api/pair/confirm")
                .post(body)
                .build()
            // execute() blocks the thread, which is why the whole function runs on Dispatchers.IO.
            val response = TvDeviceLinkManager.httpClient.newCall(request).execute()
            val bodyStr = response.body?.string() ?: ""
            if (response.isSuccessful) {
                try {
                    val resObj = JSONObject(bodyStr)
                    // Success is signalled by { paired: true } or { status: "SUCCESS" }
                    if (resObj.optBoolean("paired", false) || resObj.optString("status") == "SUCCESS") {
                        success = true
                        // The callback is switched to the main thread so callers can touch UI
                        // state directly.
                        withContext(Dispatchers.Main) { onResult(true, "TV Login Authorized successfully!") }
                        break
                    }
                } catch (e: Exception) {
                    // Reached when a 2xx response body is not valid JSON.
                    lastErr = e.localizedMessage ?: "Network error"
                }
            }
        } catch (e: Exception) {
            lastErr = e.localizedMessage ?: "Network error"
        }
    }
    
    // Failure is reported once, after every gateway has been tried, with the last recorded error.
    if (!success) {
        withContext(Dispatchers.Main) { onResult(false, lastErr) }
    }
}
