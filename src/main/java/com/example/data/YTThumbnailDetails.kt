/*
 * Holds an optional url string, null by default, converted by Moshi.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class YTThumbnailDetails(
    @Json(name = "url") val url: String? = null
)
