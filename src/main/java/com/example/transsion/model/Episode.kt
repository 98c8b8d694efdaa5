/*
 * Holds an ep number, title, Cover, duration string and a list of ResourceDetectors whose elements
 * may also be null.
 */
package com.example.transsion.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Episode(
    @Json(name = "ep") val ep: Int?,
    @Json(name = "title") val title: String?,
    @Json(name = "cover") val cover: Cover?,
    @Json(name = "duration") val duration: String?,
    @Json(name = "resourceDetectors") val resourceDetectors: List<ResourceDetectors?>?
)
