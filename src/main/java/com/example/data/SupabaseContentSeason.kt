/*
 * Serializable season of a content item; title, year and created_at default to null.
 */
package com.example.data

import kotlinx.serialization.Serializable

@Serializable
data class SupabaseContentSeason(
    val id: String,
    val content_id: String,
    val season_number: Int,
    val title: String? = null,
    val release_year: Int? = null,
    val created_at: String? = null
)
