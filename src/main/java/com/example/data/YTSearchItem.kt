/*
 * Models one search result: a required id and an optional snippet.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class YTSearchItem(
    @Json(name = "id") val id: YTId,
    @Json(name = "snippet") val snippet: YTSnippet? = null
)
