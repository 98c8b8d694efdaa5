/*
 * Serializable message record tying text to a room and a profile.
 */
package com.example.data

import kotlinx.serialization.Serializable

/**
 * Property names are the serialized keys as written; id and created_at may be omitted.
 */
@Serializable
data class SupabaseCoWatchMessage(
    val id: String? = null,
    val room_id: String,
    val profile_id: String,
    val message: String,
    val created_at: String? = null
)
