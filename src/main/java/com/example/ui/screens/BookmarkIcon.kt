/*
 * Draws a 16 dp bookmark icon whose shape and tint follow isBookmarked: filled and a fixed color
 * when true, outlined and the theme's secondary text color when false.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.outlined.BookmarkBorder
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun BookmarkIcon(isBookmarked: Boolean, themeTextSecondary: Color) {
    // The content description is the same in both states, so only the picture and tint change.
    Icon(
        imageVector = if (isBookmarked) Icons.Filled.Bookmark else Icons.Outlined.BookmarkBorder,
        contentDescription = "Bookmark",
        modifier = Modifier.size(16.dp),
        tint = if (isBookmarked) Color(0xFFFFD700) else themeTextSecondary
    )
}
