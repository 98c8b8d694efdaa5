/*
 * Holds an optional Int se and an optional Episode list, each read from the JSON key of the same
 * name.
 */
package com.example.transsion.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Season(
    @Json(name = "se")
    val se: Int?,
    @Json(name = "episodes")
    val episodes: List<Episode>?
)
