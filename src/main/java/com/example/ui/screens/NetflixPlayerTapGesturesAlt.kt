/*
 * Handles taps on the player surface by horizontal zone, and locked controls ignore every tap. A
 * double tap near the left or right edge seeks 10 s back or forward. A double tap in the middle
 * band flips isPlaying, and a single tap shows or hides the controls. Each seek writes the seek
 * side, the running amount and a fresh trigger key into the caller's state for other code to read.
 */
package com.example.ui.screens

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.media3.exoplayer.ExoPlayer

internal suspend fun PointerInputScope.detectNetflixPlayerTapGesturesAlt(
    exoPlayer: ExoPlayer,
    controlsLocked: MutableState<Boolean>,
    isSeeking: MutableState<Boolean>,
    isPlayerBuffering: MutableState<Boolean>,
    currentPosition: MutableLongState,
    doubleTapSeekSide: MutableState<Int?>,
    doubleTapSeekAmount: MutableIntState,
    doubleTapTriggerKey: MutableLongState,
    totalDuration: MutableLongState,
    isPlaying: MutableState<Boolean>,
    showControls: MutableState<Boolean>
) {
    detectTapGestures(
        onDoubleTap = { offset ->
            if (controlsLocked.value) return@detectTapGestures
            if (offset.x < size.width * 0.42f) {
                // The target is clamped at zero, so a position of 4000 ms seeks to 0.
                val targetPos = (exoPlayer.currentPosition - 10_000L).coerceAtLeast(0L)
                isSeeking.value = true
                isPlayerBuffering.value = true
                exoPlayer.seekTo(targetPos); currentPosition.longValue = targetPos
                // Repeated left double taps add up: 10, then 20, then 30. After a right-side seek,
                // the count starts again at 10.
                doubleTapSeekAmount.intValue = if (doubleTapSeekSide.value == -1) doubleTapSeekAmount.intValue + 10 else 10
                // The timestamp changes on every double tap, even when the side and amount stay
                // the same.
                doubleTapSeekSide.value = -1; doubleTapTriggerKey.longValue = System.currentTimeMillis()
            } else if (offset.x > size.width * 0.58f) {
                // The target is capped at totalDuration, so a forward seek never lands past the
                // stored end.
                val targetPos = (exoPlayer.currentPosition + 10_000L).coerceAtMost(totalDuration.longValue)
                isSeeking.value = true
                isPlayerBuffering.value = true
                exoPlayer.seekTo(targetPos); currentPosition.longValue = targetPos
                doubleTapSeekAmount.intValue = if (doubleTapSeekSide.value == 1) doubleTapSeekAmount.intValue + 10 else 10
                doubleTapSeekSide.value = 1; doubleTapTriggerKey.longValue = System.currentTimeMillis()
            } else {
                // Only the shared flag changes here; the player is not called.
                isPlaying.value = !isPlaying.value
            }
        },
        onTap = {
            if (controlsLocked.value) return@detectTapGestures
            showControls.value = !showControls.value
        }
    )
}
