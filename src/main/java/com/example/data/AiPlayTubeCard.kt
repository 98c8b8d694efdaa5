package com.example.data

/**
 * All four fields are required, and equality compares each, thumbnail included.
 */
data class AiPlayTubeCard(
    val id: String,
    val title: String,
    val thumbnailUrl: String,
    val channelName: String
)
