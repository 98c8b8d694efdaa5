package com.example.ui.screens

import androidx.compose.ui.graphics.Color
import java.util.UUID

/**
 * Each instance gets a new random id and position unless given.
 */
data class DanmakuItem(
    val id: String = UUID.randomUUID().toString(),
    val text: String,
    val senderName: String,
    val color: Color = Color.White,
    val yFraction: Float = (15..75).random() / 100f // Random vertical position on screen between 15% and 75%
)
