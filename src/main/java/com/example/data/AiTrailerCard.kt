package com.example.data

/**
 * Only title is required; the URLs may be omitted.
 */
data class AiTrailerCard(
    val title: String,
    val youtubeUrl: String = "",
    val videoUrl: String = "",
    val posterUrl: String = ""
)
