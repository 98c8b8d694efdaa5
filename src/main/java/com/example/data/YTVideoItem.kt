/*
 * Models one video entry whose id is required, while snippet, content details and statistics are
 * optional and default to null.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class YTVideoItem(
    @Json(name = "id") val id: String,
    @Json(name = "snippet") val snippet: YTSnippet? = null,
    @Json(name = "contentDetails") val contentDetails: YTContentDetails? = null,
    @Json(name = "statistics") val statistics: YTStatistics? = null
)
