/*
 * Renders one feedback option label as a small padded Text whose styling depends on whether that
 * option is selected, and calling the instance emits it.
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

import com.example.ui.theme.AppColors

internal class FeedbackOptionText(
    private val sel: Boolean,
    private val appColors: AppColors,
    private val label: String,
) {
    /**
     * Selected labels are white and bold; unselected ones use the theme's primary text color at
     * medium weight.
     */
    @Composable
    operator fun invoke() = Text(
        text = label,
        color = if (sel) Color.White else appColors.textPrimary,
        fontSize = 11.sp,
        fontWeight = if (sel) FontWeight.Bold else FontWeight.Medium,
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp)
    )
}
