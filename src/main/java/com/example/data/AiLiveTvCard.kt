package com.example.data

/**
 * Live TV channel card with stream URL and schedule time.
 */
data class AiLiveTvCard(
    val id: String,
    val channelName: String,
    val logoUrl: String,
    val streamUrl: String,
    val scheduleTime: String
)
