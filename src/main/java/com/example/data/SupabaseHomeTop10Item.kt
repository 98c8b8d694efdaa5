/*
 * Holds one ranked top-10 entry for kotlinx.serialization, whose snake_case property names serve
 * directly as the serialized keys.
 */
package com.example.data

import kotlinx.serialization.Serializable

/**
 * When a key is absent, its property takes the default below: null, a rating of 4.8, or a
 * release_year of 2024.
 */
@Serializable
data class SupabaseHomeTop10Item(
    val id: String,
    val content_id: String,
    val rank: Int,
    val title: String,
    val poster_url: String? = null,
    val backdrop_url: String? = null,
    val category: String? = null,
    val rating: Double = 4.8,
    val duration: String? = null,
    val release_year: Int = 2024,
    val synopsis: String? = null,
    val stream_url: String? = null,
    val trailer_url: String? = null
)
