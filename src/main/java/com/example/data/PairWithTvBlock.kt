/*
 * Pairs the phone with a TV by posting the code and device name to the TV's local HTTP endpoint.
 * When the TV answers with success, the link is recorded in the shared mobile client state and,
 * given a context, saved as the last paired TV. Whatever the local outcome, the same code is then
 * sent to the cloud gateway, and the two results are merged so that either path counts as success.
 * The final state update and onResult run inside the cloud callback, so their thread is whatever
 * authorizeTvViaCloud uses.
 */
package com.example.data

import android.content.Context
import android.os.Build
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/** Pairs the mobile client with a TV over its local IP, then confirms the pairing through the cloud gateway. */
internal suspend fun pairWithTvBlock(
    ip: String,
    code: String,
    port: Int,
    authProfile: TvDeviceLinkManager.AuthProfilePayload?,
    context: Context?,
    onResult: (Boolean, String) -> Unit
) {
    val cleanIp = ip.trim().removePrefix("http://").removePrefix("https://").substringBefore(":")
    val mobileDeviceName = "${Build.MANUFACTURER.replaceFirstChar { it.uppercase() }} ${Build.MODEL}"
    // Removes the "SWAP-" prefix and every dash, so "SWAP-12-34" becomes "1234".
    val cleanCode = code.trim().replace("SWAP-", "").replace("-", "")
    
    var connectedViaIp = false
    var resultMessage = ""

    // Try local IP paired connection
    try {
        // With a blank IP the local attempt is skipped, which leaves resultMessage empty so the
        // cloud message is the one reported on failure.
        if (cleanIp.isNotBlank()) {
            val bodyJson = JSONObject().apply {
                put("code", cleanCode)
                put("deviceName", mobileDeviceName)
                if (authProfile != null) {
                    put("authProfile", JSONObject().apply {
                        put("userId", authProfile.userId)
                        put("displayName", authProfile.displayName)
                        put("email", authProfile.email)
                        put("tier", authProfile.tier)
                        put("avatarUrl", authProfile.avatarUrl)
                        // No auth token: this link is plain HTTP, and the TV shows only the name
                    })
                }
            }
            val reqBody = bodyJson.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
            // The code and device name travel both in the query string and in the JSON body.
            val req = Request.Builder()
                .url("http://$cleanIp:$port/pair?code=" + URLEncoder.encode(cleanCode, "UTF-8") + "&deviceName=" + URLEncoder.encode(mobileDeviceName, "UTF-8"))
                .post(reqBody)
                .build()
            val res = TvDeviceLinkManager.httpClient.newCall(req).execute()
            // An empty or non-JSON body throws here and is reported through the exception message
            // below.
            val json = JSONObject(res.body?.string() ?: "")
            if (json.optBoolean("success", false)) {
                connectedViaIp = true
                resultMessage = "Connected to ${json.optString("tvName", "SwapnoFlix Android TV 4K")}"
                withContext(Dispatchers.Main) {
                    TvDeviceLinkManager._mobileClientState.value = TvDeviceLinkManager.MobileClientInfo(
                        isLinked = true,
                        tvIp = cleanIp,
                        tvPort = port,
                        tvName = json.optString("tvName", "SwapnoFlix Android TV 4K"),
                        isLoading = false,
                        errorMessage = null,
                        pairedCode = cleanCode,
                    )
                    if (context != null) {
                        // Saving needs a context, but the in-memory state above is set either way.
                        TvDeviceLinkManager.saveLastPairedTv(context, cleanIp, port, json.optString("tvName", "SwapnoFlix Android TV 4K"), cleanCode)
                    }
                }
            } else {
                resultMessage = json.optString("message", "Pairing failed.")
            }
        }
    } catch (e: Exception) {
        // This covers network failures and unparsable replies alike.
        resultMessage = e.localizedMessage ?: "Could not reach TV over local Wi-Fi"
    }

    // Confirm the pairing through the cloud gateway
    TvDeviceLinkManager.authorizeTvViaCloud(cleanCode, authProfile, mobileDeviceName) { cloudSuccess, cloudMsg ->
        val success = connectedViaIp || cloudSuccess
        // On success, a local connection reports the TV's name and a cloud-only success reports
        // the gateway confirmation. On failure, the local error wins and the cloud message is used
        // only when the local attempt left nothing.
        val finalMsg = if (success) {
            if (connectedViaIp) resultMessage else "TV Authorization confirmed via Cloud Gateway!"
        } else {
            if (resultMessage.isNotBlank()) resultMessage else cloudMsg
        }
        
        // Update state and notify UI
        TvDeviceLinkManager._mobileClientState.value = TvDeviceLinkManager._mobileClientState.value.copy(
            isLinked = success || TvDeviceLinkManager._mobileClientState.value.isLinked,
            isLoading = false,
            errorMessage = if (success) null else finalMsg
        )
        // The state update above leaves isLinked true if an earlier link existed, even when this
        // attempt fails. It sets errorMessage only on failure.
        onResult(success, finalMsg)
    }
}
