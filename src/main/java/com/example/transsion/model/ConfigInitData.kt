/*
 * Carries the init response's version string, item list and response code, each null when the
 * server omits it.
 */
package com.example.transsion.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ConfigInitData(
    @Json(name = "version") val version: String?,
    @Json(name = "items") val items: List<ConfigInitDataItem>?,
    @Json(name = "code") val code: ConfigInitRspCode?
)
