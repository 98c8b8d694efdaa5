/*
 * Moshi decodes search results into this immutable model through a generated adapter. Every field
 * has a default, so an empty JSON object yields null metadata and an empty item list.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SearchResponse(
    @param:Json(name = "query")
    @property:Json(name = "query")
    val query: String? = null,
    @param:Json(name = "page")
    @property:Json(name = "page")
    val page: Int? = null,
    @param:Json(name = "total")
    @property:Json(name = "total")
    val total: Int? = null,
    @param:Json(name = "items")
    @property:Json(name = "items")
    val items: List<MovieBoxItem> = emptyList()
)
