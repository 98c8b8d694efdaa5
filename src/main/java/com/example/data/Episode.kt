/*
 * One episode by season and number; progress defaults to zero.
 */
package com.example.data

data class Episode(
    val id: String,
    val season: Int,
    val episodeNumber: Int,
    val title: String,
    val duration: String,
    val progress: Float = 0.0f,
    val streamUrl: String = ""
)
