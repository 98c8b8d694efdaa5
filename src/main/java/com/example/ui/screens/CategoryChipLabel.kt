/*
 * Renders one category name as compact chip text, styled by the selection flag and the theme
 * colors passed in.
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

@Composable
internal fun CategoryChipLabel(
    isSelected: Boolean,
    appColors: AppColors,
    cat: String
) {
    Text(
        text = cat,
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
        color = if (isSelected) Color.White else appColors.textSecondary,
        fontSize = 11.5.sp,
        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium
    )
}
