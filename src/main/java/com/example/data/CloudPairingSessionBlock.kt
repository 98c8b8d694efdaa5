/*
 * Asks each cloud gateway in turn for a pairing code and QR payload, and stops at the first one
 * that returns a successful response. That response's values go to onResult on the main thread.
 * When no gateway succeeds, a code and payload are built locally and delivered the same way.
 */
package com.example.data

import java.net.URLEncoder
import java.security.SecureRandom
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.random.asKotlinRandom
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Asks the cloud pairing gateways for a pairing code and QR payload, falls back to a locally
 * generated code when none answers, and passes both to [onResult].
 */
internal suspend fun cloudPairingSessionBlock(
    code: String?,
    localIp: String,
    port: Int,
    tvName: String,
    onResult: (String, String) -> Unit
) {
    val bodyJson = JSONObject().apply {
        put("tvName", tvName)
        put("deviceType", "TV")
        put("localIp", localIp)
        put("port", port)
        // A null or blank code is left out of the body, so the gateway has to assign one.
        if (!code.isNullOrBlank()) put("code", code)
    }
    // This one body object is reused for every gateway attempt.
    val reqBody = bodyJson.toString().toRequestBody("application/json; charset=utf-8".toMediaType())

    for (gateway in TvDeviceLinkManager.CLOUD_GATEWAY_URLS) {
        try {
            val req = Request.Builder()
                .url("$gateway/api/pair/generate")
                .post(reqBody)
                .build()
            val res = TvDeviceLinkManager.httpClient.newCall(req).execute()
            val bodyStr = res.body?.string() ?: ""
            // A non-success status moves on to the next gateway, as does any exception such as an
            // unreachable host or malformed JSON.
            if (res.isSuccessful) {
                val json = JSONObject(bodyStr)
                // If the response has no "code", the caller's code is used, or an empty string
                // when the caller passed null.
                val assignedCode = json.optString("code", code ?: "")
                val payload = json.optString("qrPayload", "swapnoflix://tv-link?code=$assignedCode&ip=$localIp&port=$port")
                withContext(Dispatchers.Main) { onResult(assignedCode, payload) }
                return
            }
        } catch (_: Exception) {
        }
    }

    // A non-null caller code is kept even if blank. Otherwise nextInt(100000, 999999) yields
    // 100000..999998, so the number already has six digits before %06d formats it.
    val fallbackCode = code ?: "%06d".format(SecureRandom().asKotlinRandom().nextInt(100000, 999999))
    val fallbackPayload =
        "swapnoflix://tv-link?code=$fallbackCode&ip=$localIp&port=$port&name=" + URLEncoder.encode(tvName, "UTF-8")
    withContext(Dispatchers.Main) { onResult(fallbackCode, fallbackPayload) }
}
