/*
 * Renders a category chip's label text, with its colour and weight chosen by whether the chip is
 * selected.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.AppColors

@Composable
private fun CategoryChipLabel(isSelected: Boolean, appColors: AppColors, cat: String) {

    // Selected labels use the theme background colour in bold; unselected ones use the primary
    // text colour at medium weight.
    androidx.compose.material3.Text(
        text = cat,
        color = if (isSelected) appColors.background else appColors.textPrimary,
        fontSize = 12.sp,
        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 5.dp)
    )
}
