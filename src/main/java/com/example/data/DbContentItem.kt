/*
 * Describes one content record for kotlinx.serialization, using the snake_case property names as
 * the serialized keys.
 */
package com.example.data

import kotlinx.serialization.Serializable

/**
 * Only id, kind, title and slug have no default, so input lacking any of them fails to decode.
 * Missing fields take their defaults instead, such as language_code "en" or status "published". An
 * explicit null still yields null for nullable fields like rating_avg.
 */
@Serializable
data class DbContentItem(
    val id: String,
    val tenant_id: String? = null,
    val kind: String,
    val title: String,
    val slug: String,
    val description: String? = null,
    val poster_url: String? = null,
    val banner_url: String? = null,
    val trailer_url: String? = null,
    val preview_url: String? = null,
    val genres: List<String> = emptyList(),
    val director: String? = null,
    val studio: String? = null,
    val producer: String? = null,
    val writer: String? = null,
    val language_code: String? = "en",
    val country_code: String? = "US",
    val content_rating: String? = null,
    val age_rating: String? = null,
    val release_year: Int? = null,
    val runtime_minutes: Int? = null,
    val rating_avg: Double? = 0.0,
    val rating_count: Int? = 0,
    val is_featured: Boolean = false,
    val is_trending: Boolean = false,
    val is_premium: Boolean = false,
    val is_live: Boolean = false,
    val status: String = "published",
    val metadata: Map<String, String> = emptyMap()
)
