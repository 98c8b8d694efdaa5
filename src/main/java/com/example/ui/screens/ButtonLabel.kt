/*
 * Draws the small bold label for a material button; as a RowScope extension it can only be called
 * inside a Row-style content block.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
fun RowScope.ButtonLabel(isVtt: Boolean, themeTextPrimary: Color) {
    // A VTT item reads View Notes in black, and any other item reads Read PDF in the theme's
    // primary color.
    Text(
        text = if (isVtt) "View Notes" else "Read PDF",
        color = if (isVtt) Color.Black else themeTextPrimary,
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold
    )
}
