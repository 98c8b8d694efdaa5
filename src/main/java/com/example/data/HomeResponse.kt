/*
 * Top-level home payload: a nullable status and a HomeSection list that defaults to empty.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HomeResponse(
    @Json(name = "status") val status: String? = null,
    @Json(name = "sections") val sections: List<HomeSection> = emptyList()
)
