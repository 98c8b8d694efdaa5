/*
 * Defines one palette of named app colors, plus a flag marking whether it is dark.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Unless passed, cardBgOuter copies cardBgSecondary and textTertiary copies textMuted.
 */
data class AppColors(
    val isDark: Boolean,
    val background: Color,
    val surface: Color,
    val surfaceVariant: Color,
    val cardBg: Color,
    val cardBgSecondary: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val textMuted: Color,
    val accent: Color,
    val primary: Color,
    val border: Color,
    val live: Color = Color(0xFFE50914),
    val cardBgOuter: Color = cardBgSecondary,
    val textTertiary: Color = textMuted
)
