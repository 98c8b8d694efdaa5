/*
 * Press handler that seeks the player to the tapped horizontal fraction and marks scrubbing until
 * the pointer is released.
 */
package com.example.ui.screens

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.media3.exoplayer.ExoPlayer

suspend fun PressGestureScope.handleScrubPress(
    offset: Offset,
    pointerInput: PointerInputScope,
    player: ExoPlayer,
    scrubProgress: MutableState<Float>,
    isScrubbing: MutableState<Boolean>
) {
    val width = pointerInput.size.width
    // Example: x=150 on width 600 gives 0.25; clamped to 0..1.
    val progress = (offset.x / width).coerceIn(0f, 1f)
    scrubProgress.value = progress
    isScrubbing.value = true

    val duration = player.duration
    // Skips seeking while duration is unknown or zero.
    if (duration > 0) {
        player.seekTo((progress * duration).toLong())
    }

    tryAwaitRelease()
    isScrubbing.value = false
}
