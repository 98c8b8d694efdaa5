/*
 * Keeps two button labels as shared lambdas with a RowScope receiver, so they fit a row-shaped
 * slot such as a Material 3 Button's content.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

internal object `ComposableSingletons$EPGCatchUpScreensKt` {
    /**
     * Takes the theme's default text style and the enclosing content color.
     */
    internal val retryLabel: @Composable RowScope.() -> Unit = {
        Text("Retry")
    }

    /**
     * White bold text needs a dark or colored container behind it to stay readable.
     */
    internal val watchChannelLiveLabel: @Composable RowScope.() -> Unit = {
        Text(
            "Watch Channel Live",
            color = Color.White,
            fontWeight = FontWeight.Bold
        )
    }
}
