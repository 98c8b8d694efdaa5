/*
 * Serializable record for one item in a home priority section, where missing optional fields
 * decode to null and rating, year and order take fixed defaults.
 */
package com.example.data

import kotlinx.serialization.Serializable

/**
 * Keys match these snake_case property names, and decoding fails when id, section_id, content_id
 * or title is absent, since only they lack defaults.
 */
@Serializable
data class SupabaseHomePrioritySectionItem(
    val id: String,
    val section_id: String,
    val content_id: String,
    val title: String,
    val poster_url: String? = null,
    val backdrop_url: String? = null,
    val category: String? = null,
    val rating: Double = 4.8,
    val duration: String? = null,
    val release_year: Int = 2024,
    val synopsis: String? = null,
    val stream_url: String? = null,
    val trailer_url: String? = null,
    val sort_order: Int = 0
)
