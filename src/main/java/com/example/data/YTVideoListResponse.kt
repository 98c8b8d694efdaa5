/*
 * Wraps a list of video items that defaults to empty when absent.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class YTVideoListResponse(
    @Json(name = "items") val items: List<YTVideoItem> = emptyList()
)
