/*
 * Supplies one composable that draws nothing, reused wherever a slot must stay empty.
 */
package com.example.ui.screens

import androidx.compose.runtime.Composable

internal object FullScreenPromptScreenSingletons {
    // Empty content slot.
    internal val emptyContent: @Composable () -> Unit = {}
}
