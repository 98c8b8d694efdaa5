/*
 * Detaches the classroom listener, then releases the player when its effect is disposed; a
 * released ExoPlayer cannot be used again.
 */
package com.example.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class PlayerDisposableResult(
    private val exoPlayer: ExoPlayer,
    private val listener: CourseClassroomPlayerListener,
) : DisposableEffectResult {

    override fun dispose() {
        exoPlayer.removeListener(listener)
        exoPlayer.release()
    }
}
