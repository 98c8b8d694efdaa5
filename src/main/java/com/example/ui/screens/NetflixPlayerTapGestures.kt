package com.example.ui.screens

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.media3.exoplayer.ExoPlayer

/**
 * Both taps and double taps are ignored while controlsLocked is true.
 */
internal suspend fun PointerInputScope.detectNetflixPlayerTapGestures(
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
    // With a width of 1000 px, a double tap at x < 420 seeks back and x > 580 seeks forward. From
    // 420 to 580 inclusive it only flips isPlaying, and exoPlayer is not called.
    detectTapGestures(
        onDoubleTap = { offset ->
            if (controlsLocked.value) return@detectTapGestures
            if (offset.x < size.width * 0.42f) {
                // Clamped at 0, so from 4,000 ms this seeks to 0, not to -6,000.
                val targetPos = (exoPlayer.currentPosition - 10_000L).coerceAtLeast(0L)
                isSeeking.value = true
                isPlayerBuffering.value = true
                exoPlayer.seekTo(targetPos); currentPosition.longValue = targetPos
                // Consecutive double taps on one side add up as 10, 20, 30. Switching sides
                // restarts the count at 10.
                doubleTapSeekAmount.intValue = if (doubleTapSeekSide.value == -1) doubleTapSeekAmount.intValue + 10 else 10
                doubleTapSeekSide.value = -1; doubleTapTriggerKey.longValue = System.currentTimeMillis()
            } else if (offset.x > size.width * 0.58f) {
                val targetPos = (exoPlayer.currentPosition + 10_000L).coerceAtMost(totalDuration.longValue)
                isSeeking.value = true
                isPlayerBuffering.value = true
                exoPlayer.seekTo(targetPos); currentPosition.longValue = targetPos
                doubleTapSeekAmount.intValue = if (doubleTapSeekSide.value == 1) doubleTapSeekAmount.intValue + 10 else 10
                doubleTapSeekSide.value = 1; doubleTapTriggerKey.longValue = System.currentTimeMillis()
            } else {
                isPlaying.value = !isPlaying.value
            }
        },
        onTap = {
            if (controlsLocked.value) return@detectTapGestures
            showControls.value = !showControls.value
        }
    )
}
