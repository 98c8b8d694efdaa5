/*
 * Request body listing the locally held version for each source plus an overall version; both
 * default to null.
 */
package com.example.transsion.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ConfigInitMobileInfraReq(
    @Json(name = "sourceVersions")
    val sourceVersions: List<ConfigLocalState>? = null,
    @Json(name = "version")
    val version: String? = null,
)
