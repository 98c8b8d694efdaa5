/*
 * Nullable favourite flag and count, mapped to JSON keys of the same names.
 */
package com.example.transsion.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ShortTVFavInfo (
    @Json(name = "isFav") val isFav: Boolean?,
    @Json(name = "favCount") val favCount: Int?
)
