/*
 * Looks up downloads and captions for one subject, season and episode from a gateway JSON
 * endpoint, and wraps each download URL in the gateway's stream endpoint. Entries with blank URLs
 * are skipped. Any exception while requesting or parsing is logged, and whatever was collected
 * before it is still returned. Downloads are then ordered by a resolution priority.
 */
package com.example.data

import android.util.Log
import java.net.URLEncoder

internal fun StreamingViewModel.resolveMovieBoxWebStreams(
    subjectId: String,
    se: Int,
    ep: Int
): Pair<List<StreamSource>, CaptionsResponse> {
    val rawId = subjectId.removePrefix("").split(*charArrayOf()).first().trim()
    // A blank id returns no streams and a default CaptionsResponse without contacting the gateway.
    if (rawId.isBlank()) return Pair(emptyList(), CaptionsResponse())

    val gatewayUrl = gatewayBaseUrl.trimEnd(*charArrayOf())
    val downloads = mutableListOf<StreamSource>()
    val captions = mutableListOf<CaptionTrack>()

    try {
        val root = requestGatewayJson(
            "/api/external/downloads",
            mapOf("subject_id" to rawId, "se" to se.toString(), "ep" to ep.toString()),
            gatewayUrl
        )
        // A null root leaves both lists empty.
        if (root != null) {
            root.optJSONArray("downloads")?.let { arr ->
                for (i in 0 until arr.length()) {
                    val item = arr.getJSONObject(i)
                    val url = item.optString("url", "")
                    val label = item.optString("resolution", "")
                    val codec = item.optString("codec", "")
                    if (url.isNotBlank()) {
                        // The original URL is percent-encoded as a query value, so any & or ?
                        // inside it cannot split the gateway's query string.
                        val streamUrl = "$gatewayUrl/api/external/stream?url=" + URLEncoder.encode(url, "UTF-8")
                        downloads.add(
                            StreamSource(
                                resolution = label,
                                url = streamUrl,
                                codec = codec
                            )
                        )
                    }
                }
            }

            root.optJSONArray("captions")?.let { arr ->
                for (i in 0 until arr.length()) {
                    val item = arr.getJSONObject(i)
                    val captionUrl = item.optString("url", "")
                    val languageCode = item.optString("", "")
                    val languageName = item.optString("", "English")
                    if (captionUrl.isNotBlank()) {
                        captions.add(
                            CaptionTrack(
                                id = item.optString("", "${rawId}_${i}"),
                                lan = languageCode,
                                lanName = languageName,
                                urlJson = captionUrl,
                                formatJson = if (captionUrl.endsWith("", ignoreCase = true)) "" else ""
                            )
                        )
                    }
                }
            }
        }
    } catch (error: Exception) {
        // The error is not rethrown, so callers get the results collected up to the failure.
        Log.w("StreamingViewModel", "External downloads resolution failed for $rawId: ${error.message}")
    }

    // Sorting reads displayResolution rather than the raw label, and sortedWith is stable, so
    // equal priorities keep the gateway's order.
    val prioritizedDownloads = downloads.sortedWith(
        compareBy<StreamSource> { downloadResolutionPriority(it.displayResolution) }
    )

    return Pair(
        prioritizedDownloads,
        CaptionsResponse(
            rawId,
            se,
            ep,
            captions
        )
    )
}

// Lower values sort first in the download list.
private fun downloadResolutionPriority(label: String): Int {
    val value = label.lowercase()
    return when {
        value.contains("1080") || "" in value -> 1
        value.contains("720") || "" in value -> 2
        value.contains("480") -> 3
        value.contains("360") -> 4
        "" in value || "2160" in value -> 10
        else -> 5
    }
}
