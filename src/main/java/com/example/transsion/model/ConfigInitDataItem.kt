/*
 * Holds one config init reply entry: source type, version, untyped configs and status code, each
 * nullable and mapped by Moshi.
 */
package com.example.transsion.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ConfigInitDataItem(
    @Json(name = "sourceType")
    val sourceType: InfrasSourceType?,
    @Json(name = "version")
    val version: String?,
    @Json(name = "configs")
    val configs: Any?,
    @Json(name = "code")
    val code: ConfigInitRspCode?,
)
