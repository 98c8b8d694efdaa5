/*
 * Describes one YouTube source record with optional playlist, channel, creator and key fields,
 * plus enabled and primary flags defaulting to true and false.
 */
package com.example.data

import kotlinx.serialization.Serializable

@Serializable
data class SupabaseYouTubeSource(
    val id: String,
    val title: String,
    val playlist_id: String? = null,
    val channel_id: String? = null,
    val api_key: String? = null,
    val is_enabled: Boolean = true,
    val is_primary: Boolean = false,
    val created_by: String? = null,
    val metadata: Map<String, String> = emptyMap()
)
