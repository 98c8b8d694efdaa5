/*
 * Cleanup for a disposable effect: it detaches the listener and then releases the player.
 */
package com.example.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class PlayerListenerDisposable(private val exoPlayer: ExoPlayer, private val listener: Player.Listener) : DisposableEffectResult {
    override fun dispose() {
        // Removal comes first, so the listener is detached before the player is released.
        exoPlayer.removeListener(listener)
        exoPlayer.release()
    }
}
