package com.example.data

import androidx.compose.ui.graphics.Color

/** A row of the continue-watching list, built from the watch history. */
data class ContinueWatchingItem(
    val id: String,
    val mediaId: String,
    val title: String,
    val subtitle: String = "",
    val imageUrl: String = "",
    val type: String = "MOVIE",
    val progress: Float = 0f,
    val timestamp: Long = System.currentTimeMillis(),
    val durationText: String = "",
    val colorAccent: Color = Color(0xFFE50914),
    val emoji: String = "",
    val programId: String? = null
) {
    val imgUrl: String get() = imageUrl
}
