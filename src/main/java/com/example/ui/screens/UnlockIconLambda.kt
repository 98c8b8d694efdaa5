/*
 * Draws a 16 dp open-lock icon tinted with the theme's secondary text colour and labelled "Unlock"
 * for accessibility services.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.ui.theme.AppColors

internal class UnlockIconLambda(
    private val appColors: AppColors
) {
    @Composable
    operator fun invoke() {
        // appColors is fixed when the instance is built, so the tint follows a theme change only
        // once a new instance is made.
        Icon(
            imageVector = Icons.Filled.LockOpen,
            contentDescription = "Unlock",
            modifier = Modifier.size(16.dp),
            tint = appColors.textSecondary
        )
    }
}
