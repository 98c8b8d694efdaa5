/*
 * Describes one playlist entry row that kotlinx.serialization can encode and decode.
 */
package com.example.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * video_id and position use the keys content_id and sort_order; id, position and created_at may be
 * absent when decoding.
 */
@Serializable
data class SupabaseUserPlaylistItem(
    val id: String? = null,
    val playlist_id: String,
    @SerialName("content_id") val video_id: String,
    @SerialName("sort_order") val position: Int = 0,
    val created_at: String? = null
)
