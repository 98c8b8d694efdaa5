/*
 * Draws the label of one watch-party filter chip; only the font weight changes with selection.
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

/** A filter chip's label, bold when it is the chosen filter. */
@Composable
internal fun WatchPartyFilterChipContent(isSelected: Boolean, label: String) {
    // The padding of 12dp by 6dp sets the chip's size around the label.
    Text(label, color = Color.White, fontSize = 11.sp, fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp))
}
