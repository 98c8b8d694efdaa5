/*
 * Holds the display data for one streaming platform card: names, tag, badge, gradient colors,
 * emoji icon, and an optional logo URL or local drawable.
 */
package com.example.ui.screens

import androidx.compose.ui.graphics.Color

data class OttPlatformItem(
    val id: String,
    val name: String,
    val banglaName: String,
    val tag: String,
    val badge: String,
    val gradientColors: List<Color>,
    val iconEmoji: String,
    val logoUrl: String = "",
    val localDrawableRes: Int = 0 // 0 means no local drawable
)
