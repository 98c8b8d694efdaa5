package com.example.data

/**
 * Only title and channelName are required, and equality compares each field.
 */
data class AiPlayTubeCard(
    val id: String = "",
    val title: String,
    val thumbnailUrl: String = "",
    val channelName: String,
    val views: String = "",
    val duration: String = ""
)
