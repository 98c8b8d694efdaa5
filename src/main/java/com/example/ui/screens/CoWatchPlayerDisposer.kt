/*
 * Releases the held ExoPlayer when its Compose DisposableEffect is disposed; a null player does
 * nothing.
 */
package com.example.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class CoWatchPlayerDisposer(
    private val player: ExoPlayer?,
) : DisposableEffectResult {
    override fun dispose() {
        player?.release()
    }
}
