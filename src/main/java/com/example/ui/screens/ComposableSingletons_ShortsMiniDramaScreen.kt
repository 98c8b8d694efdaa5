/*
 * Provides a reset-filters button label as a RowScope composable lambda created once at top level,
 * with its text fixed to white.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal val resetFiltersButtonContent: @Composable RowScope.() -> Unit = {
    Text("Reset Filters", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
}
