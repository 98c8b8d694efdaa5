/*
 * Shows one day-range choice as padded 10 sp text, styled by whether it is the selected range.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun DayRangeLabel(range: String, isSel: Boolean, themeTextSecondary: Color) {
    // The range string is shown unchanged; when selected it is black and bold, and otherwise it
    // uses the theme secondary color at medium weight.
    Text(
        text = range,
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
        color = if (isSel) Color.Black else themeTextSecondary,
        fontSize = 10.sp,
        fontWeight = if (isSel) FontWeight.Bold else FontWeight.Medium
    )
}
