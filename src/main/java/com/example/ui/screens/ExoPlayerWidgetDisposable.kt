/*
 * Releases the captured ExoPlayer when the owning DisposableEffect leaves composition or its keys
 * change.
 */
package com.example.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class ExoPlayerWidgetDisposable(private val exoPlayer: ExoPlayer) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.release()
    }
}
