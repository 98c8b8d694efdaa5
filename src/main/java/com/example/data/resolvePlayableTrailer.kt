package com.example.data

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONObject

/**
 * Resolves a user-provided link (or title) to a playable trailer URL by asking the backend's
 * `/api/trailers/resolve` endpoint, trying each backend base in turn.
 * Returns Triple(playbackUrl, proxyUrl, type); if no backend answers with a usable URL, the
 * cleaned link is returned as both URLs with an empty type.
 */
internal fun resolvePlayableTrailerOnIo(rawUrl: String, title: String): Triple<String, String, String> {
    val cleanUrl = rawUrl.trim().trimEnd('.', ',', ';', ')', ']', '>')
    val encodedTitle = URLEncoder.encode(title.trim(), "UTF-8")
    val encodedUrl = URLEncoder.encode(cleanUrl, "UTF-8")
    val bases = listOf(
        com.example.BuildConfig.MEDIA_ONE_URL,
        com.example.BuildConfig.MEDIA_TWO_URL,
        com.example.BuildConfig.TRAILER_RESOLVER_URL
    )
    for (base in bases) {
        try {
            val conn = URL("$base/api/trailers/resolve?title=$encodedTitle&url=$encodedUrl")
                .openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            conn.connectTimeout = 6000
            conn.readTimeout = 8000
            // Any status other than 200, other 2xx codes included, skips to the next base without
            // reading the body.
            if (conn.responseCode != HttpURLConnection.HTTP_OK) continue
            val text = BufferedReader(InputStreamReader(conn.inputStream, "UTF-8")).use { it.readText() }
            val json = JSONObject(text)
            // The snake_case key wins, and camelCase is read only when it is blank or absent.
            val playUrl = json.optString("trailer_url", "").ifBlank { json.optString("trailerUrl", "") }
            // A relative proxy path is served by the same backend base.
            val proxyUrl = json.optString("proxy_url", "").let {
                if (it.startsWith("/")) "$base$it" else it
            }
            val type = json.optString("type", "")
            if (playUrl.isNotBlank() || proxyUrl.isNotBlank()) {
                // When only a proxy URL came back, it also serves as the playback URL.
                return Triple(playUrl.ifBlank { proxyUrl }, proxyUrl, type)
            }
        } catch (_: Exception) {
            // Try the next backend base.
        }
    }
    // Reached only when every base failed, threw or returned both URLs blank.
    return Triple(cleanUrl, cleanUrl, "")
}
