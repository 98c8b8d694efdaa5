package com.example.data

import java.net.URLEncoder

/**
 * Resolves stream sources for [surl] through the Movie Box web API, falling back to the
 * gateway's HLS stream and download endpoints.
 */
internal suspend fun StreamingViewModel.resolveGatewayStreamSources(
    surl: String,
    baseUrl: String,
    se: Int,
    ep: Int
): StreamSourcesResponse? {
    if (surl.isBlank()) return null
    val cleanBase = normalizeGatewayBaseUrl(if (baseUrl.isNotBlank()) baseUrl else getGatewayBaseUrl()) ?: return null
    
    val cleanSurl = surl.trim()

    // 1. If it's a web-sourced Movie Box token (mb_...) or subject id, fetch stream play details from Movie Box Web API
    if (cleanSurl.startsWith("mb_") || cleanSurl.all { it.isDigit() }) {
        // Reached only for "mb_" tokens or all-digit ids. An empty stream list falls through to
        // the gateway fallback below.
        val (streams, captions) = resolveMovieBoxWebStreams(cleanSurl, se, ep)
        if (streams.isNotEmpty()) {
            if (captions.captions.isNotEmpty()) {
                // Skipped when empty, so an empty caption set is never passed on.
                setMovieBoxCaptions(captions)
            }

            val hlsStreams = streams.filter { it.format.equals("HLS", ignoreCase = true) }
            // Anything not labelled HLS, including unknown formats, is treated as a progressive
            // stream.
            val mp4Streams = streams.filter { !it.format.equals("HLS", ignoreCase = true) }
            return StreamSourcesResponse(
                subjectId = cleanSurl,
                season = se,
                episode = ep,
                sources = mp4Streams,
                hls = hlsStreams
            )
        }
    }

    // 2. Fallback to the gateway HLS stream and download endpoints
    val hlsUrl = "$cleanBase/stream/${URLEncoder.encode(cleanSurl, "UTF-8").replace("+", "%20")}/master.m3u8"
    val downloadUrl = "$cleanBase/download/${URLEncoder.encode(cleanSurl, "UTF-8").replace("+", "%20")}"

    val hlsSrc = StreamSource(
        resolution = "Auto",
        resolutions = "1080p, 720p, 480p",
        format = "HLS",
        url = hlsUrl,
        size = 0L,
        duration = 0.0,
        codec = "h264"
    )

    val directSrc = StreamSource(
        resolution = "1080p (Direct)",
        resolutions = "1080p",
        format = "MP4",
        url = downloadUrl,
        size = 0L,
        duration = 0.0,
        codec = "h264"
    )

    // Size and duration are unknown here, so they stay 0. The HLS source is offered in both lists.
    return StreamSourcesResponse(
        subjectId = cleanSurl,
        season = se,
        episode = ep,
        sources = listOf(hlsSrc, directSrc),
        hls = listOf(hlsSrc)
    )
}
