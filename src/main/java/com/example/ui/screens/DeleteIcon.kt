/*
 * Draws a small delete icon when invoked inside a composition, tinted with the muted text colour
 * taken from the given AppColors.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.ui.theme.AppColors

internal class DeleteIcon(private val appColors: AppColors) {
    @Composable
    operator fun invoke() {
        // The size is fixed at 18 dp, and the content description gives screen readers the label
        // Delete.
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = "Delete",
            modifier = Modifier.size(18.dp),
            tint = appColors.textMuted
        )
    }
}
