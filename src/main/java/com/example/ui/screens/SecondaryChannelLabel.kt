/*
 * Shows a row's secondary-channel text, telling whether its channel is already the second one or
 * can be set.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.example.ui.theme.AppColors

@Composable
internal fun RowScope.SecondaryChannelLabel(
    isSec: Boolean,
    appColors: AppColors
) {
    Text(
        text = if (isSec) "Active 2nd" else "Set 2nd",
        color = if (isSec) Color(0xFF00FFC4) else appColors.primary,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold
    )
}
