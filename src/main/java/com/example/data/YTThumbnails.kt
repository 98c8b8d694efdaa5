/*
 * Holds up to three optional thumbnail entries keyed medium, high and default, each null when
 * absent from the JSON.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class YTThumbnails(
    @Json(name = "medium") val medium: YTThumbnailDetails? = null,
    @Json(name = "high") val high: YTThumbnailDetails? = null,
    @Json(name = "default") val default: YTThumbnailDetails? = null
)
