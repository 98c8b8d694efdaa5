package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.SwapnoAiEngine
import com.example.data.extractYouTubeVideoId
import java.net.URLEncoder

/**
 * Each call advances one fallback step: switch to the proxy stream, then try a trailer found by
 * title, else mark the player failed.
 */
internal suspend fun resolvePlayerErrorTrailer(
    title: String,
    proxyFallbackUrl: MutableState<String>,
    resolvedUrl: MutableState<String>,
    playerFailed: MutableState<Boolean>
) {
    // First try: fall back to proxy stream URL
    val proxyUrl = if (proxyFallbackUrl.value.isNotBlank() && resolvedUrl.value != proxyFallbackUrl.value) {
        proxyFallbackUrl.value
    } else {
        com.example.BuildConfig.MEDIA_PROXY_URL + "/api/external/stream?url=" + URLEncoder.encode(resolvedUrl.value, "UTF-8")
    }
    // Once already on the proxy, the next failure falls through to the title lookup.
    if (!resolvedUrl.value.contains("/api/external/stream")) {
        resolvedUrl.value = proxyUrl
        return
    }

    // If proxy also fails, try YouTube ID resolution
    if (title.isBlank()) {
        playerFailed.value = true
        return
    }

    val quickTitle = SwapnoAiEngine.resolvePlayableTrailer(title, "")
    // The result is used only if an inline YouTube id can be taken from it.
    if (quickTitle.first.isNotBlank() && extractYoutubeVideoIdForInline(quickTitle.first) != null) {
        resolvedUrl.value = quickTitle.first
    } else {
        playerFailed.value = true
    }
}

/** The YouTube video id in [url], or null when it holds none. */
internal fun extractYoutubeVideoIdForInline(url: String): String? = extractYouTubeVideoId(url).ifBlank { null }
