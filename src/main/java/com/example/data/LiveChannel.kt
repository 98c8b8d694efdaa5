/*
 * Holds one live TV channel: its identity, category and locale labels, the programme now airing
 * with its progress, and its stream sources. Only the first ten fields are required. The rest
 * default to empty, zero or false, so a channel can be built from partial data.
 */
package com.example.data

import androidx.compose.ui.graphics.Color

/**
 * Because this is a data class, copy() produces edited variants, for example with isFavorite
 * toggled.
 */
data class LiveChannel(
    val id: String,
    val name: String,
    val logoAccent: Color,
    val category: String,
    val country: String,
    val language: String,
    val currentProgram: String,
    val currentProgDescription: String,
    val currentProgTime: String,
    val progress: Float,
    val upcomingPrograms: List<String> = emptyList(),
    val cast: List<String> = emptyList(),
    val isFavorite: Boolean = false,
    val streamUrl: String = "", // Primary stream URL
    val fallbackStreamUrls: List<String> = emptyList(), // Multi-source fallback streams
    val streamType: String = "",
    val quality: String = "",
    val logoUrl: String = "", // Channel logo URL
    val isPremium: Boolean = false,
    val channelNumber: Int = 0,
    val channelId: String = "",
    val isLocked: Boolean = false,
    val subscriptionColor: String = ""
)
