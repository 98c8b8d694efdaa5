/*
 * Renders a filter chip's text as a Compose content lambda, so an instance can fill any
 * `@Composable () -> Unit` slot; when selected the text is white and bold, otherwise it uses the
 * theme's primary text color at medium weight.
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

internal class FilterChipLabel(
    private val isSelected: Boolean,
    private val appColors: AppColors,
    private val chip: String,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            text = chip,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            color = if (isSelected) Color.White else appColors.textPrimary,
            fontSize = 12.sp,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium
        )
    }
}
