/*
 * Renders a class chip label such as "Class 7" from the captured number. It is white and bold when
 * selected, and otherwise uses the theme's secondary color.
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

internal class ClassChipText(
    private val cls: Int,
    private val isSel: Boolean,
    private val themeTextSecondary: Color,
) {
    @Composable
    operator fun invoke() {
        // Unselected labels use Medium weight rather than Normal. The 14 by 7 dp padding sets the
        // chip's size around the text.
        Text(
            text = "Class $cls",
            color = if (isSel) Color.White else themeTextSecondary,
            fontSize = 12.sp,
            fontWeight = if (isSel) FontWeight.Bold else FontWeight.Medium,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 7.dp)
        )
    }
}
