/*
 * One floating emoji reaction, given a random UUID id by default.
 */
package com.example.ui.screens

import java.util.UUID

data class FloatingReaction(
    val id: String = UUID.randomUUID().toString(),
    val emoji: String,
    val xOffset: Float,
    val size: Float = 24f
)
