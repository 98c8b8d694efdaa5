/*
 * Staff member entry with name, role and avatar text, each nullable.
 */
package com.example.transsion.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Staff (
    @Json(name = "name") val name: String?,
    @Json(name = "role") val role: String?,
    @Json(name = "avatar") val avatar: String?
)
