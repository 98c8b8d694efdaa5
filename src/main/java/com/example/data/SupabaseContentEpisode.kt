/*
 * Models one serializable episode record: the ids, episode number and title are required, and the
 * other fields default to null when absent.
 */
package com.example.data

import kotlinx.serialization.Serializable

@Serializable
data class SupabaseContentEpisode(
    val id: String,
    val season_id: String,
    val content_id: String,
    val episode_number: Int,
    val title: String,
    val description: String? = null,
    val runtime_minutes: Int? = null,
    val poster_url: String? = null,
    val stream_url: String? = null,
    val created_at: String? = null
)
