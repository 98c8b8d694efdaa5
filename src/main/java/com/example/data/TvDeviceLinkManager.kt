package com.example.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

object TvDeviceLinkManager {

    suspend fun pollCloudPairingSession(
        code: String,
        onStatusUpdate: (String) -> Unit,
        onAuthorized: (AuthProfilePayload) -> Unit
    ) {
        withContext(Dispatchers.IO) {
            // Strips every "SWAP-" and every dash after trimming, so " SWAP-AB12-CD34 " polls as
            // "AB12CD34".
            val cleanCode = code.trim().replace("SWAP-", "").replace("-", "")
            var isAuthorized = false
            var attempts = 0
            val maxAttempts = 300 // 10 minutes max

            // Stops on authorization, coroutine cancellation, or after 300 rounds; each round
            // waits 2 s first, so at least 600 s before giving up.
            while (!isAuthorized && isActive && attempts < maxAttempts) {
                attempts++
                delay(2000) // wait 2 seconds

                // Each round tries every gateway in order; an exception or a non-success response
                // falls through to the next one.
                for (gateway in CLOUD_GATEWAY_URLS) {
                    try {
                        val request = Request.Builder().url("$gateway/api/pair/status/$cleanCode").get().build()
                        val response = httpClient.newCall(request).execute()
                        val bodyString = response.body?.string() ?: ""
                        if (response.isSuccessful) {
                            val obj = JSONObject(bodyString)
                            val status = obj.optString("status", "")
                            // Fires for every successful response, even when the status is empty.
                            withContext(Dispatchers.Main) {
                                onStatusUpdate(status)
                            }
                            if (status.equals("AUTHORIZED", ignoreCase = true)) {
                                val profile = obj.optJSONObject("authProfile")
                                val payload = if (profile != null) {
                                    AuthProfilePayload(
                                        userId = profile.optString("userId", ""),
                                        displayName = profile.optString("displayName", "User"),
                                        email = profile.optString("email", ""),
                                        tier = profile.optString("tier", "VIP"),
                                        avatarUrl = profile.optString("avatarUrl", ""),
                                        token = profile.optString("token", "")
                                    )
                                } else {
                                    // Without an authProfile, only the display name is filled,
                                    // taken from linkedDevice.
                                    AuthProfilePayload(displayName = obj.optString("linkedDevice", "SwapnoFlix User"))
                                }
                                // Set before the break, which leaves only the gateway loop; this
                                // flag is what ends the while loop.
                                isAuthorized = true

                                val hostInfo = _tvHostState.value
                                _tvHostState.value = hostInfo.copy(
                                    isConnectedMobile = true,
                                    mobileDeviceName = payload.displayName
                                )

                                val consumeJSON = JSONObject().apply { put("code", cleanCode) }
                                // A failed consume call is ignored; authorization is still
                                // delivered below.
                                try {
                                    val bReq = Request.Builder().url("$gateway/api/pair/consume")
                                        .post(consumeJSON.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
                                        .build()
                                    httpClient.newCall(bReq).execute().close()
                                } catch (ex: Exception) { }

                                withContext(Dispatchers.Main) {
                                    onAuthorized(payload)
                                }
                                break
                            }
                        }
                    } catch (e: Exception) {
                        // try the next gateway
                    }
                }
            }
        }
    }
}
