/*
 * Describes one entry of a JSON listing, which Moshi decodes through a generated adapter, with
 * each property read from the key named in its Json annotation.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every property has a default, so an object with missing keys still decodes: a missing name, slug
 * or subject_id becomes an empty string, and any other missing field becomes null.
 */
@JsonClass(generateAdapter = true)
data class MovieBoxItem(
    @Json(name = "name") val name: String = "",
    @Json(name = "poster_url") val posterUrl: String? = null,
    @Json(name = "slug") val slug: String = "",
    @Json(name = "subject_id") val subjectId: String = "",
    @Json(name = "badge") val badge: String? = null,
    @Json(name = "rating") val rating: String? = null,
    @Json(name = "year") val year: String? = null,
    @Json(name = "trailer_url") val trailerUrl: String? = null,
    @Json(name = "custerIcon") val custerIcon: String? = null
)
