/*
 * Holds an optional viewCount string, null by default, converted by Moshi.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class YTStatistics(
    @Json(name = "viewCount") val viewCount: String? = null
)
