/*
 * Holds a playable URL and its type, both required strings, mapped from JSON.
 */
package com.example.transsion.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PlayUrl(
    @Json(name = "playUrl")
    val playUrl: String,
    @Json(name = "urlType")
    val urlType: String,
)
