package com.example.data

/**
 * Only title and youtubeUrl are required; videoUrl may be omitted.
 */
data class AiTrailerCard(
    val title: String,
    val youtubeUrl: String,
    val videoUrl: String = ""
)
