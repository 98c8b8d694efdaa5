/*
 * Asks the gateway's /api/videos endpoint about one title and turns its JSON into a list of
 * StreamSource entries. A single GET with short timeouts is made; a 200 body has its streams array
 * filtered, made absolute, classified by format and de-duplicated by URL, with top-level fields
 * used only when that yields nothing. Any other status gives an empty list, and any exception is
 * logged as a warning while whatever was already collected is still returned.
 */
package com.example.ui.screens

import com.example.data.StreamSource

internal suspend fun resolvedGatewayStreams(
    isHighlight: Boolean,
    movieIdOrSlug: String,
    cleanToffeeId: String,
    gatewayBase: String
): List<StreamSource> {
    val out = mutableListOf<StreamSource>()
    try {
        // With isHighlight set and "abc" as movieIdOrSlug, the key becomes "toffee_hl_" plus
        // cleanToffeeId; an id already carrying the prefix is used unchanged.
        val lookupKey = if (isHighlight && !movieIdOrSlug.startsWith("toffee_hl_")) "toffee_hl_${cleanToffeeId}" else movieIdOrSlug
        // URLEncoder does form encoding and turns spaces into "+", which is swapped for "%20"
        // because the key is a path segment, so "a b" becomes "a%20b".
        val apiUrl = "$gatewayBase/api/videos/${java.net.URLEncoder.encode(lookupKey, "UTF-8").replace("+", "%20")}"
        val conn = java.net.URL(apiUrl).openConnection() as java.net.HttpURLConnection
        conn.connectTimeout = 5000
        conn.readTimeout = 7000
        conn.requestMethod = "GET"
        try {
        if (conn.responseCode == 200) {
            val body = conn.inputStream.bufferedReader().use { it.readText() }
            val json = org.json.JSONObject(body)
            // Pull .streams[] array fields
            val streamsArr = json.optJSONArray("streams")
            if (streamsArr != null) {
                for (i in 0 until streamsArr.length()) {
                    val srcObj = streamsArr.optJSONObject(i) ?: continue
                    var rawUrl = srcObj.optString("url").trim()
                    if (rawUrl.isBlank() || rawUrl.contains("voddrmprod-cdn")) continue
                    // A relative path such as "/hls/x.m3u8" is prefixed with gatewayBase to become
                    // absolute.
                    if (rawUrl.startsWith("/")) rawUrl = "$gatewayBase$rawUrl"
                    
                    val rawFmt = srcObj.optString("format", "").trim().uppercase()
                    // Order matters: EMBED or a YouTube host wins over any stated format, a stated
                    // format wins over extension checks, and the extension checks ignore case.
                    val cleanFmt = when {
                        rawFmt == "EMBED" || rawUrl.contains("youtube.com") || rawUrl.contains("youtu.be") -> "YOUTUBE"
                        rawFmt.isNotBlank() -> rawFmt
                        rawUrl.contains(".m3u8", true) -> "HLS"
                        rawUrl.contains(".mpd", true) -> "DASH"
                        else -> "MP4"
                    }
                    val rawRes = srcObj.optString("resolution", "HD").trim()
                    // Matching uses the final, absolute URL, so the first entry for a URL is kept
                    // and later duplicates are dropped.
                    if (out.none { it.url == rawUrl }) {
                        out.add(StreamSource(rawRes, "1080p, 720p, 480p", cleanFmt, rawUrl))
                    }
                }
            }
            // If no stream was collected, fall back to top-level stream_url or youtube_url
            if (out.isEmpty()) {
                // stream_url is preferred, and youtube_url is read only when stream_url is blank.
                var topUrl = json.optString("stream_url").ifBlank { json.optString("youtube_url") }.trim()
                if (topUrl.isNotBlank() && !topUrl.contains("voddrmprod-cdn")) {
                    if (topUrl.startsWith("/")) topUrl = "$gatewayBase$topUrl"
                    val topFmt = when {
                        topUrl.contains("youtube.com") || topUrl.contains("youtu.be") -> "YOUTUBE"
                        topUrl.contains(".m3u8", true) -> "HLS"
                        topUrl.contains(".mpd", true) -> "DASH"
                        else -> "MP4"
                    }
                    out.add(StreamSource("1080p FHD", "1080p, 720p", topFmt, topUrl))
                }
            }
        }
        } finally {
            // Runs even when reading or parsing fails, so the connection is released before the
            // exception reaches the outer catch.
            conn.errorStream?.close()
            conn.disconnect()
        }
    } catch (e: Exception) {
        android.util.Log.w("CustomPlayer", "Gateway /api/videos resolution warning for $movieIdOrSlug: ${e.message}")
    }
    return out
}
