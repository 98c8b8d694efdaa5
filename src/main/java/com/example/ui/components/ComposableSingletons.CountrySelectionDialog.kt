/*
 * Defines a region-apply button label as a top-level RowScope lambda, so it fits the Row-based
 * content slot of Material 3 buttons.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal val applyRegionButtonText: @Composable RowScope.() -> Unit = {
    Text("Apply Region Preferences", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
}
