/*
 * Serializable row linking a profile_id to a content_id; all three fields are required strings.
 */
package com.example.data

import kotlinx.serialization.Serializable

@Serializable
data class SupabaseFavorite(
    val id: String,
    val profile_id: String,
    val content_id: String
)
