package com.example.data

/**
 * Locker card for a movie; action defaults to "PLAY", isVault marks vault entries.
 */
data class AiLockerCard(
    val movieId: String,
    val title: String,
    val posterUrl: String = "",
    val action: String = "PLAY",
    val isVault: Boolean = false
)
