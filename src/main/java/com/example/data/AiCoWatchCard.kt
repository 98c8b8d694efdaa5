package com.example.data

/**
 * Co-watch card with a movie and a suggested room name.
 */
data class AiCoWatchCard(
    val movieTitle: String,
    val suggestedRoomName: String
)
