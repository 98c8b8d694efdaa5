/*
 * Draws the reminder bell for an EPG row. When isReminded is true it shows a filled active bell in
 * a fixed accent tint. Otherwise it shows an outlined bell in the theme's muted text color, at 22
 * dp in both cases.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.outlined.NotificationsNone
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.example.ui.theme.AppColors

internal class ReminderIcon(val isReminded: Boolean, val appColors: AppColors) {
    @Composable
    operator fun invoke() {
                        // contentDescription is "Notify" in both states, so accessibility services
                        // read the same label whether or not a reminder is set.
                        Icon(
                            imageVector = if (isReminded) Icons.Filled.NotificationsActive else Icons.Outlined.NotificationsNone,
                            contentDescription = "Notify",
                            modifier = Modifier.size(22.dp),
                            tint = if (isReminded) Color(0xFF00FFC4) else appColors.textMuted
                        )
                    }
}
