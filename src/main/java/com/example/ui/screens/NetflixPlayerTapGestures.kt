/*
 * Sets up tap handling on the player surface. A single tap shows or hides the controls, unless
 * controls are locked. Double taps go to PlayerGestureTapHandler, which receives this scope, the
 * player and the caller's state holders.
 */
package com.example.ui.screens

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.media3.exoplayer.ExoPlayer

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
    // Because onDoubleTap is supplied, detectTapGestures holds back a single tap until the
    // double-tap timeout has passed, so the first tap of a double tap never toggles the controls.
    detectTapGestures(
        onDoubleTap = PlayerGestureTapHandler(this, exoPlayer, controlsLocked, isSeeking, isPlayerBuffering, currentPosition, doubleTapSeekSide, doubleTapSeekAmount, doubleTapTriggerKey, totalDuration, isPlaying),
        onTap = {
            if (controlsLocked.value) return@detectTapGestures
            showControls.value = !showControls.value
        }
    )
}
