/*
 * Draws an 18 dp play-arrow icon tinted with the theme's primary text color and labelled Play
 * offline for accessibility services.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.ui.theme.AppColors

class PlayOfflineIcon(
    private val appColors: AppColors
) {

    /**
     * invoke is composable, so it can only be called from composition; the tint comes from the
     * AppColors passed in at construction.
     */
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = Icons.Default.PlayArrow,
            contentDescription = "Play offline",
            modifier = Modifier.size(18.dp),
            tint = appColors.textPrimary
        )
    }
}
