/*
 * Wraps a search reply's result list, which defaults to empty.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class YTSearchResponse(
    @Json(name = "items") val items: List<YTSearchItem> = emptyList()
)
