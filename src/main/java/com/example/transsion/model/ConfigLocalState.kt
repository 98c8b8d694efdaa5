/*
 * Pairs a required source type with the current local version, which defaults to null when absent.
 */
package com.example.transsion.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ConfigLocalState(
    @Json(name = "sourceType")
    val sourceType: InfrasSourceType,
    @Json(name = "curVersion")
    val curVersion: String? = null,
)
