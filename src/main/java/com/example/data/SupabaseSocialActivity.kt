package com.example.data

import kotlinx.serialization.Serializable

/**
 * A social activity record exchanged with Supabase.
 */
@Serializable
data class SupabaseSocialActivity(
    val id: String? = null,
    val profile_id: String,                      // Actor
    val target_profile_id: String? = null,       // Target
    val activity_type: String,
    val content_id: String? = null,              // optional content
    val room_id: String? = null,                 // optional room
    val message: String? = null,                 // optional message
    val created_at: String? = null
)
