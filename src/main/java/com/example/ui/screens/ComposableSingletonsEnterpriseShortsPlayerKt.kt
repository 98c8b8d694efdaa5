/*
 * Provides three shared lambdas for a player screen. The two icons have no receiver, so they fit a
 * plain slot such as an icon button, while the label takes RowScope for a button's content.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object `ComposableSingletons$EnterpriseShortsPlayerKt` {
    /**
     * Keeps the icon's default size, and contentDescription lets screen readers announce it as
     * Back.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.ArrowBack,
            contentDescription = "Back",
            tint = Color.White
        )
    }

    /**
     * Shrinks the icon to 18 dp, below Material's default icon size of 24 dp.
     */
    internal val refreshIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Refresh,
            contentDescription = "Refresh",
            modifier = Modifier.size(18.dp),
            tint = Color.White
        )
    }

    /**
     * 11 sp keeps the label compact, and with no color set the text takes the enclosing button's
     * content color.
     */
    internal val followLabel: @Composable RowScope.() -> Unit = {
        Text("Follow", fontSize = 11.sp)
    }
}
