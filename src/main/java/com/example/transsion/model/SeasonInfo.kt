/*
 * Wraps an optional list of Season entries read from the seasons key.
 */
package com.example.transsion.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SeasonInfo(
    @Json(name = "seasons")
    val seasons: List<Season>?
)
