/*
 * Fetches the Live TV channel catalog from the gateway, asking the server to refresh if needed,
 * and publishes it into the view model's state. A non-empty result is cached in preferences as raw
 * JSON. A "demo" source gives an empty list with its own message. State is written on the main
 * dispatcher, and only if requestGeneration still matches the model's current load generation, so
 * an older request cannot overwrite a newer one. On failure, an empty channel list falls back to
 * the bundled custom M3U channels. In every case that is not skipped, the loading flag is cleared.
 */
package com.example.data

import android.util.Log
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class LiveChannelsLoader(
    private val refresh: Boolean,
    private val model: StreamingViewModel,
    private val requestGeneration: Long
) {
    suspend fun loadLiveChannels() {
        try {
            val params = if (refresh) mapOf("refresh" to "true") else emptyMap()
            val baseUrl = model.gatewayBaseUrl
            // A null response becomes an exception, so it takes the same fallback path as network
            // errors.
            val json = model.requestGatewayJson("/api/live-channels", params, baseUrl)
                ?: throw IOException("The Live TV service could not be reached.")
            val sourceStatus = json.optString("source", "")
            val fetchedChannels = if (sourceStatus.equals("demo", ignoreCase = true)) {
                emptyList()
            } else model.parseLiveChannelsPayload(json, baseUrl)
            if (fetchedChannels.isNotEmpty()) {
                model.prefs.edit().putString("cached_live_channels_json", json.toString()).apply()
            }
            val emptyMessage = when {
                sourceStatus.equals("demo", ignoreCase = true) ->
                    "No production Live TV catalog is configured on the server."
                fetchedChannels.isEmpty() -> "No verified live channels are available right now."
                else -> null
            }

            withContext(Dispatchers.Main) {
                // A stale request returns here and leaves the loading flag to the newer request.
                if (requestGeneration != model.liveChannelsLoadGeneration) return@withContext
                model._channelsList.value = fetchedChannels
                val currentActiveId = model._activeLiveChannel.value?.id
                model._activeLiveChannel.value =
                    fetchedChannels.find { it.id == currentActiveId }
                model._liveChannelsError.value = emptyMessage
                model._isLiveChannelsLoading.value = false
                Log.d(
                    "LiveTV",
                    "Loaded ${fetchedChannels.size} verified Live TV channels from gateway source '$sourceStatus'"
                )
                model.probeAndFilterDeadChannels(fetchedChannels)
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                if (requestGeneration != model.liveChannelsLoadGeneration) return@withContext
                if (model._channelsList.value.isEmpty()) {
                    model._channelsList.value = CustomM3uChannels.allChannels
                    model._activeLiveChannel.value = CustomM3uChannels.allChannels.firstOrNull()
                    model._liveChannelsError.value = null
                } else {
                    model._liveChannelsError.value = null
                }
                model._isLiveChannelsLoading.value = false
                Log.e("LiveTV", "Gateway Live TV catalog load failed", e)
            }
        }
    }
}
