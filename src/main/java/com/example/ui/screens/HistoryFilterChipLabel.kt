/*
 * Shows a filter chip's text at 13 sp, bold when the chip is selected and normal weight otherwise,
 * with both inputs fixed when the label object is built.
 */
package com.example.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal class HistoryFilterChipLabel(
    private val displayLabel: String,
    private val isSelected: Boolean
) {
    @Composable
    fun Content() {
        Text(
            text = displayLabel,
            fontSize = 13.sp,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
        )
    }
}
