/*
 * Keeps a close icon as a top-level composable lambda, built once, so every use shares the same
 * instance.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Drawn at 18 dp in white at 85% alpha; the "Close" description is what accessibility services
 * announce.
 */
internal val closeIconContent: @Composable () -> Unit = {
    Icon(Icons.Default.Close, "Close", modifier = Modifier.size(18.dp), tint = Color.White.copy(alpha = 0.85f))
}
