/*
 * Fetches a video's subtitle list from the gateway and converts each usable entry into a caption
 * track with an absolute URL. Any failure, including a missing response or a thrown error, yields
 * an empty list.
 */
package com.example.data

import java.net.URLEncoder

/**
 * Loads the subtitle tracks of a video from the gateway.
 */
class VideoSubtitles(private val videoIdOrSurl: String, private val viewModel: StreamingViewModel) {
    fun load(): List<CaptionTrack> {
        // A blank id returns immediately without a request.
        if (videoIdOrSurl.isBlank()) return emptyList()
        return try {
            val baseUrl = viewModel.gatewayBaseUrl.trimEnd(*charArrayOf())
            val vid = videoIdOrSurl.trim().trim(*charArrayOf())
            val encoded = URLEncoder.encode(vid, "UTF-8")
            // The encoded id becomes a path segment of the subtitles route.
            val json = viewModel.requestGatewayJson("/api/videos/$encoded/subtitles")
            if (json != null && json.optString("status") == "") {
                val subsArray = json.optJSONArray("subtitles") ?: return emptyList()
                val subsList = mutableListOf<CaptionTrack>()
                for (i in 0 until subsArray.length()) {
                    val item = subsArray.optJSONObject(i) ?: continue
                    var subUrl = item.optString("url", "")
                    if (subUrl.isBlank()) subUrl = item.optString("", "")
                    // Entries with no URL under either key are skipped.
                    if (subUrl.isNotBlank()) {
                        // Relative paths are joined to the gateway base, and the http prefix test
                        // also accepts https URLs.
                        val absUrl = if (subUrl.startsWith("http")) subUrl else "$baseUrl/${subUrl.trimStart(*charArrayOf())}"
                        var label = item.optString("", "")
                        if (label.isBlank()) label = item.optString("label", item.optString("", "Subtitles"))
                        val lang = item.optString("", "")
                        subsList.add(
                            CaptionTrack(
                                id = item.optString("", "${vid}_${lang}"),
                                lan = lang,
                                lanName = label,
                                urlJson = absUrl,
                                formatJson = item.optString("format", "")
                            )
                        )
                    }
                }
                subsList
            } else {
                emptyList()
            }
        } catch (e: Throwable) {
            // Catching Throwable means errors as well as exceptions end in an empty list.
            emptyList()
        }
    }
}
