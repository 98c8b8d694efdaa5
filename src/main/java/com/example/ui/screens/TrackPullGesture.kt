/*
 * On each pointer lift, animates the pull distance back to zero unless a refresh is running.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.changedToUp
import kotlinx.coroutines.launch

suspend fun AwaitPointerEventScope.trackPullGesture(
    scope: kotlinx.coroutines.CoroutineScope,
    isRefreshing: MutableState<Boolean>,
    pullDistance: MutableState<Float>
) {
    // Only cancellation of the pointer-input coroutine ends this loop.
    while (true) {
        val event = awaitPointerEvent()
        if (event.changes.any { it.changedToUp() }) {
            if (!isRefreshing.value && pullDistance.value > 0f) {
                // The reset is launched separately so events keep being read while it animates.
                scope.launch { resetPullDistance(pullDistance) }
            }
        }
    }
}
