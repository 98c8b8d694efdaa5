/*
 * Holds search output: an optional total count and an optional list of Subject items.
 */
package com.example.transsion.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SearchResult(
    @Json(name = "total")
    val total: Int?,
    @Json(name = "items")
    val items: List<Subject>?
)
