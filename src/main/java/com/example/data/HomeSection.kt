/*
 * Models a JSON object with keys section, count and items, where any absent key takes its Kotlin
 * default.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HomeSection(
    @Json(name = "section") val sectionName: String = "",
    @Json(name = "count") val count: Int? = null,
    @Json(name = "items") val items: List<MovieBoxItem> = emptyList(),
)
