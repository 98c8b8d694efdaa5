/*
 * Holds one serializable record tying a profile to a content item and optional episode, with
 * playback progress and timing.
 */
package com.example.data

import kotlinx.serialization.Serializable

/**
 * When decoding, any field with a default may be absent, but id, profile_id and content_id must be
 * present.
 */
@Serializable
data class SupabaseWatchHistory(
    val id: String,
    val profile_id: String,
    val content_id: String,
    val episode_id: String? = null,
    val progress_percent: Double = 0.0,
    val duration_seconds: Int? = null,
    val last_position_seconds: Int = 0,
    val event_type: String = "play",
    val created_at: String? = null
)
