package com.example.ui.screens

import androidx.compose.runtime.DisposableEffectResult

/**
 * Used where an effect must return a result but holds nothing.
 */
class NoOpDisposableEffect : DisposableEffectResult {
    // Nothing to clean up
    override fun dispose() {}
}
