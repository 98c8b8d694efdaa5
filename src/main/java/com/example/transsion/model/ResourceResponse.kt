/*
 * Holds a resource lookup reply: an optional availability flag and an optional list of
 * ResourceDetectors entries.
 */
package com.example.transsion.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResourceResponse(
    @Json(name = "hasResource")
    val hasResource: Boolean?,
    @Json(name = "resourceDetectors")
    val resourceDetectors: List<ResourceDetectors>?
)
