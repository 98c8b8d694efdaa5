/*
 * Serializable room membership record; room_id and profile_id are required, and is_host defaults
 * to false.
 */
package com.example.data

import kotlinx.serialization.Serializable

@Serializable
data class SupabaseCoWatchMember(
    val id: String? = null,
    val room_id: String,
    val profile_id: String,
    val joined_at: String? = null,
    val left_at: String? = null,
    val is_host: Boolean = false
)
