/*
 * Detaches the listener from the player once the owning Compose effect is disposed, stopping its
 * callbacks.
 */
package com.example.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class RemoveListenerOnDispose(
    private val player: ExoPlayer,
    private val listener: ShortsFeedPlayerListener
) : DisposableEffectResult {
    override fun dispose() {
        player.removeListener(listener)
    }
}
