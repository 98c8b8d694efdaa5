/*
 * Holds one playlist video entry for kotlinx serialization, using the snake_case property names as
 * the serialized keys.
 */
package com.example.data

import kotlinx.serialization.Serializable

/**
 * Only the three id fields are required when decoding; missing fields become null, and a missing
 * position becomes 0.
 */
@Serializable
data class SupabaseYouTubePlaylistItem(
    val id: String,
    val playlist_id: String,
    val video_id: String,
    val title: String? = null,
    val description: String? = null,
    val published_at: String? = null,
    val thumbnail_url: String? = null,
    val position: Int = 0
)
