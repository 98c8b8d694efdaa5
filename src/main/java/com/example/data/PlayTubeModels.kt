/*
 * Turns a link or raw id into an 11-character video id, then picks a URL to play.
 */
package com.example.data

import java.net.URLEncoder

/**
 * Returns "" for blank or unmatched input, never null.
 */
fun extractYouTubeVideoId(raw: String): String {
    val normalized = raw.trim()
    if (normalized.isBlank()) return ""
    // A bare 11-character value is taken as the video id itself
    if (normalized.length == 11 && !normalized.contains("/") && !normalized.contains("?") && !normalized.contains(".")) {
        return normalized
    }
    val pattern = Regex("(?:v=|/embed/|/watch\\?v=|youtu\\.be/|/v/|/shorts/)([a-zA-Z0-9_-]{11})(?:[&?/]|$)")
    return pattern.find(normalized)?.groupValues?.get(1).orEmpty()
}

fun resolvePlayableStreamUrl(
    videoId: String,
    videoUrl: String = "",
    streamUrl: String = "",
    gatewayBaseUrl: String = "https://media-gateway.example",
): String {
    // A filled-in streamUrl wins over everything else.
    if (streamUrl.isNotBlank()) return streamUrl
    // When videoId is blank, the id is parsed from videoUrl instead.
    val parsedId = extractYouTubeVideoId(videoId.ifBlank { videoUrl })
    // Direct media files and manifests are played as they are
    if (videoUrl.endsWith(".mp4") || videoUrl.endsWith(".m3u8") || videoUrl.contains(".mpd") || videoUrl.contains(".webm")) {
        return videoUrl
    }
    if (parsedId.isNotBlank()) {
        val base = gatewayBaseUrl.trimEnd('/')
        // Ids found by the regex contain only letters, digits, '-' and '_', so encoding leaves
        // them unchanged.
        val encodedId = URLEncoder.encode(parsedId, "UTF-8")
        return "$base/api/playtube/download/stream?video_id=$encodedId&format=720"
    }
    return "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/BigBuckBunny.mp4"
}
