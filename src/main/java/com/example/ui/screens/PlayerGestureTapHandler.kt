/*
 * Turns a tap position into either a ten-second seek or a play/pause toggle, writing every result
 * into Compose state objects the caller owns. PlayerGestureTapHandler only captures the pointer
 * scope, player and those states, and forwards each tapped Offset to handlePlayerGestureTap. A
 * seek sets the seeking and buffering flags, moves currentPosition to the target at once, and
 * updates the side, accumulated amount and trigger key together.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.media3.exoplayer.ExoPlayer

/**
 * Implementing (Offset) -> Unit lets an instance be passed wherever a tap callback taking an
 * Offset is expected, and the states are held by reference so writes reach the caller's copies.
 */
class PlayerGestureTapHandler(val pointerScope: PointerInputScope, val player: ExoPlayer, val controlsLocked: MutableState<Boolean>, val isSeeking: MutableState<Boolean>, val isPlayerBuffering: MutableState<Boolean>, val currentPosition: MutableLongState, val doubleTapSeekSide: MutableState<Int?>, val doubleTapSeekAmount: MutableIntState, val doubleTapTriggerKey: MutableLongState, val totalDuration: MutableLongState, val isPlaying: MutableState<Boolean>) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        handlePlayerGestureTap(pointerScope, player, controlsLocked, isSeeking, isPlayerBuffering, currentPosition, doubleTapSeekSide, doubleTapSeekAmount, doubleTapTriggerKey, totalDuration, isPlaying, offset)
    }
}

/** A double tap: the left 42% of the width seeks back 10 s, the right 42% forward, the middle flips isPlaying; nothing while locked. */
internal fun handlePlayerGestureTap(
    pointerScope: PointerInputScope,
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
    offset: Offset
) {
    if (controlsLocked.value) return
    if (offset.x < pointerScope.size.width * 0.42f) {
        // Clamped at zero, so a back seek from 4 s lands at 0 rather than at -6000 ms.
        val targetPos = (exoPlayer.currentPosition - 10_000L).coerceAtLeast(0L)
        isSeeking.value = true
        isPlayerBuffering.value = true
        // currentPosition is set to the target directly instead of being read back from the
        // player, so it shows the new time before the seek completes.
        exoPlayer.seekTo(targetPos); currentPosition.longValue = targetPos
        // Repeated taps on the same side add up (10, 20, 30) because the side stays -1, while a
        // tap after a right-side seek restarts at 10.
        doubleTapSeekAmount.intValue = if (doubleTapSeekSide.value == -1) doubleTapSeekAmount.intValue + 10 else 10
        // The current time gives the trigger key a new value on every tap.
        doubleTapSeekSide.value = -1; doubleTapTriggerKey.longValue = System.currentTimeMillis()
    } else if (offset.x > pointerScope.size.width * 0.58f) {
        // Clamped to totalDuration, so a forward seek never targets a position past the stored
        // length.
        val targetPos = (exoPlayer.currentPosition + 10_000L).coerceAtMost(totalDuration.longValue)
        isSeeking.value = true
        isPlayerBuffering.value = true
        exoPlayer.seekTo(targetPos); currentPosition.longValue = targetPos
        doubleTapSeekAmount.intValue = if (doubleTapSeekSide.value == 1) doubleTapSeekAmount.intValue + 10 else 10
        doubleTapSeekSide.value = 1; doubleTapTriggerKey.longValue = System.currentTimeMillis()
    } else {
        isPlaying.value = !isPlaying.value
    }
}
