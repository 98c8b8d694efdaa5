/*
 * Renders the label of one category chip as a Compose Text. A selected chip shows white bold text,
 * and an unselected one uses the theme's secondary color at normal weight.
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

internal class CategoryChipText(
    private val isSelected: Boolean,
    private val themeTextSecondary: Color,
    private val cat: String,
) {
    @Composable
    operator fun invoke() {
        // The padding is applied to the text itself, so the chip's size is the label plus 14 dp on
        // each side and 7 dp above and below.
        Text(
            text = cat,
            color = if (isSelected) Color.White else themeTextSecondary,
            fontSize = 12.sp,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 7.dp)
        )
    }
}
