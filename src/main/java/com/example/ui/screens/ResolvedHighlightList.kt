package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.Movie
import com.example.data.StreamSource

internal suspend fun resolvedHighlightList(
    liveUrl: String,
    gatewayBase: String,
    activeMovieState: MutableState<Movie?>
): List<StreamSource> {
    val out = mutableListOf<StreamSource>()
    // Any failure, including a timeout or bad JSON, returns the sources collected so far.
    try {
        val movie = activeMovieState.value
        // Prefixes are stripped in this order, so "sports_toffee_hl_42" gives "42". A null movie
        // gives an empty tail.
        val idTail = movie?.id?.removePrefix("sports_")?.removePrefix("toffee_")?.removePrefix("hl_") ?: ""
        // A liveUrl that already points at /api/videos/ is requested unchanged.
        val hlApi = if (liveUrl.contains("/api/videos/")) liveUrl else "$gatewayBase/api/videos/toffee_hl_$idTail"
        val conn = java.net.URL(hlApi).openConnection() as java.net.HttpURLConnection
        conn.connectTimeout = 5000
        conn.readTimeout = 6000
        conn.requestMethod = "GET"
        try {
        if (conn.responseCode == 200) {
            val body = conn.inputStream.bufferedReader().use { it.readText() }
            val json = org.json.JSONObject(body)
            val streamsArr = json.optJSONArray("streams")
            if (streamsArr != null) {
                for (j in 0 until streamsArr.length()) {
                    val t = streamsArr.optJSONObject(j) ?: continue
                    val tUrl = t.optString("url").trim()
                    val tFmt = t.optString("format", "").trim()
                    val tRes = t.optString("resolution", "HD").trim()
                    if (tUrl.isNotBlank() && !tUrl.contains("voddrmprod-cdn")) {
                        // Without a declared format, only a case-sensitive ".m3u8" means HLS.
                        // Anything else is MP4.
                        val cleanFmt = tFmt.ifBlank { if (tUrl.contains(".m3u8")) "HLS" else "MP4" }
                        out.add(StreamSource(tRes, "1080p, 720p", cleanFmt, tUrl))
                    }
                }
            }
            // youtube_url is preferred here, the reverse of resolvedGatewayStreams. It is used
            // only if streams[] yielded nothing.
            val topUrl = json.optString("youtube_url").ifBlank { json.optString("stream_url") }.trim()
            if (out.isEmpty() && topUrl.isNotBlank() && !topUrl.contains("voddrmprod-cdn")) { out.add(mkSportsSource("Highlights HD", topUrl)) }
        }
        } finally {
            conn.errorStream?.close()
            conn.disconnect()
        }
    } catch (e: Exception) {}
    return out
}
