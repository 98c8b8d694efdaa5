/*
 * Holds a video address and its definition, where either value may be null.
 */
package com.example.transsion.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PreVideoAddress(
    @Json(name = "definition")
    val definition: String?,
    @Json(name = "url")
    val url: String?,
)
