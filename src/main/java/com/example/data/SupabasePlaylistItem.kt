package com.example.data

import kotlinx.serialization.Serializable

/**
 * Relación entre playlists personalizadas y los videos guardados en DB.
 */
@Serializable
data class SupabasePlaylistItem(
    val id: String? = null,
    val playlist_id: String,
    val video_id: String,
    val position: Int = 0
)
