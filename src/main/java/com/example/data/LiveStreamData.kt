package com.example.data

import androidx.compose.ui.graphics.Color

/** A stream kept while the user signs in, to resume afterwards. */
data class LiveStreamData(
    val id: String,
    val title: String,
    val emoji: String,
    val colorAccent: Color
)
