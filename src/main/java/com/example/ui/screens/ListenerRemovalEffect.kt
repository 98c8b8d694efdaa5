/*
 * Disposal result that detaches a listener from its ExoPlayer when the owning DisposableEffect is
 * disposed, so the listener gets no further events.
 */
package com.example.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class ListenerRemovalEffect(
    private val player: ExoPlayer,
    private val listener: Player.Listener
) : DisposableEffectResult {
    override fun dispose() {
        player.removeListener(listener)
    }
}
