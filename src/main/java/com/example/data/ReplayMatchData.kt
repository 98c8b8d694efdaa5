package com.example.data

import androidx.compose.ui.graphics.Color

/** A catch-up replay opened from the watch history. */
data class ReplayMatchData(
    val id: String,
    val title: String,
    val matchName: String,
    val league: String,
    val emoji: String,
    val colorAccent: Color,
    val isLocked: Boolean,
    val accessToken: String,
    val streamUrl: String,
    val tags: List<String>,
    val audioLang: String
)
