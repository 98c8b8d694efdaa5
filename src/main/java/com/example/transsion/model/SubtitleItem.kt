/*
 * Holds one subtitle entry read from JSON. Every property is nullable, so a key that is missing or
 * null in the payload leaves that property null.
 */
package com.example.transsion.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SubtitleItem(
    @Json(name = "id") val id: String?,
    @Json(name = "lan") val lan: String?,
    @Json(name = "lanName") val lanName: String?,
    @Json(name = "name") val name: String?,
    @Json(name = "url") val url: String?,
    @Json(name = "size") val size: Long?,
    @Json(name = "delay") val delay: Long?,
    @Json(name = "season") val season: Int?,
    @Json(name = "episode") val episode: Int?,
    @Json(name = "downloads") val downloads: Int?,
    @Json(name = "type") val type: Int?
)
