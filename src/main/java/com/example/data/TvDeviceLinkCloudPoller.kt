/*
 * Polls every cloud gateway for remote-control commands and cast requests addressed to cleanCode,
 * and turns each JSON entry into a TvRemoteCommand emitted on
 * TvDeviceLinkManager._incomingCommands. The loop runs while the coroutine is active and
 * TvDeviceLinkManager.isServerActive stays true. Each pass waits 800ms, then queries both
 * endpoints on every gateway in CLOUD_GATEWAY_URLS in order. It does not stop at the first gateway
 * that answers, so entries returned by several gateways are all emitted. Each request has its own
 * catch, so one failing gateway or endpoint does not block the rest.
 */
package com.example.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import okhttp3.Request
import org.json.JSONObject

internal suspend fun CoroutineScope.startCloudRemoteCommandPoller(cleanCode: String) {
    // Both conditions are checked only between passes, so clearing isServerActive takes effect
    // after the current pass has visited every gateway.
    while (isActive && TvDeviceLinkManager.isServerActive) {
        // The delay comes before the first poll, so the first request goes out 800ms after start.
        delay(800) // Poll every 800ms
        for (baseUrl in TvDeviceLinkManager.CLOUD_GATEWAY_URLS) {
            try {
                // 1. Poll remote commands
                val remoteRequest = Request.Builder()
                    .url("$baseUrl/api/tv/remote/poll/$cleanCode")
                    .get()
                    .build()
                
                // execute() blocks the calling thread until the response arrives, and use closes
                // the response even when parsing throws.
                TvDeviceLinkManager.httpClient.newCall(remoteRequest).execute().use { response ->
                    if (response.isSuccessful) {
                        // A missing body becomes an empty string, which the blank check then
                        // skips.
                        val bodyStr = response.body?.string() ?: ""
                        if (bodyStr.isNotBlank()) {
                            // Malformed JSON throws here and is caught below, which drops this
                            // gateway's whole batch for this pass.
                            val jsonObj = JSONObject(bodyStr)
                            val commandsArray = jsonObj.optJSONArray("commands")
                            if (commandsArray != null && commandsArray.length() > 0) {
                                for (i in 0 until commandsArray.length()) {
                                    val cmdObj = commandsArray.getJSONObject(i)
                                    // An entry without "action" is treated as "KEY", and a missing
                                    // value or extra becomes an empty string.
                                    val action = cmdObj.optString("action", "KEY")
                                    val value = cmdObj.optString("value", "")
                                    val extra = cmdObj.optString("extra", "")
                                    // The result of tryEmit is not checked, so a command the flow
                                    // does not accept is lost without any log.
                                    TvDeviceLinkManager._incomingCommands.tryEmit(
                                        TvDeviceLinkManager.TvRemoteCommand(action, value, extra)
                                    )
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Poll failures are ignored
            }

            // This is a separate try block, so a failed command poll still lets the cast poll run
            // for the same gateway.
            try {
                // 2. Poll cast requests
                val castRequest = Request.Builder()
                    .url("$baseUrl/api/tv/cast/poll/$cleanCode")
                    .get()
                    .build()
                
                TvDeviceLinkManager.httpClient.newCall(castRequest).execute().use { response ->
                    if (response.isSuccessful) {
                        val bodyStr = response.body?.string() ?: ""
                        if (bodyStr.isNotBlank()) {
                            val jsonObj = JSONObject(bodyStr)
                            val castsArray = jsonObj.optJSONArray("casts")
                            if (castsArray != null && castsArray.length() > 0) {
                                for (i in 0 until castsArray.length()) {
                                    val castObj = castsArray.getJSONObject(i)
                                    val videoUrl = castObj.optString("videoUrl", "")
                                    val title = castObj.optString("title", "Cast Stream")
                                    // A non-blank videoUrl gives ("CAST", "DIRECT_URL", url).
                                    // Otherwise the title is sent, for example {"title":"X"} gives
                                    // ("CAST", "MOVIE", "X") and {} gives ("CAST", "MOVIE", "Cast
                                    // Stream").
                                    if (videoUrl.isNotBlank()) {
                                        TvDeviceLinkManager._incomingCommands.tryEmit(
                                            TvDeviceLinkManager.TvRemoteCommand("CAST", "DIRECT_URL", videoUrl)
                                        )
                                    } else {
                                        TvDeviceLinkManager._incomingCommands.tryEmit(
                                            TvDeviceLinkManager.TvRemoteCommand("CAST", "MOVIE", title)
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Poll failures are ignored
            }
        }
    }
}
