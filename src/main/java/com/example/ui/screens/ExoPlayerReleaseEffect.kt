/*
 * Disposal result for a Compose DisposableEffect that releases the given player, and does nothing
 * when the player is null.
 */
package com.example.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class ExoPlayerReleaseEffect(
    private val player: ExoPlayer?
) : DisposableEffectResult {
    override fun dispose() {
        player?.release()
    }
}
