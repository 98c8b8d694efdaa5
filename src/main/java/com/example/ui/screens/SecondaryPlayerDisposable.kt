/*
 * Disposable-effect cleanup that releases the secondary player when the effect leaves composition
 * or its keys change.
 */
package com.example.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class SecondaryPlayerDisposable(private val secondaryPlayer: ExoPlayer) : DisposableEffectResult {
    override fun dispose() { secondaryPlayer.release() }
}
