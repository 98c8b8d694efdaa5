package com.example.data

import kotlinx.serialization.Serializable

/**
 * Playlist personalizada almacenada en Supabase.
 */
@Serializable
data class SupabasePlaylist(
    val id: String,
    val profile_id: String,
    val name: String,
    val description: String? = null,
    val is_public: Boolean = false
)

/** The name the playlist callers use for the same `playlists` row. */
typealias SupabaseUserPlaylist = SupabasePlaylist
