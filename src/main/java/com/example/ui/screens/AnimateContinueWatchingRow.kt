/*
 * Suspends while tweening one value from 0 to 1 over 400 ms with FastOutSlowInEasing. Each frame
 * is written into the alpha and scale states through ContinueWatchingAlphaScaleUpdater, so this
 * must run inside a coroutine.
 */
package com.example.ui.screens

import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.runtime.MutableState

suspend fun animateContinueWatchingRow(
    alphaState: MutableState<Float>,
    scaleState: MutableState<Float>
) {
    animate(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = tween(durationMillis = 400, easing = FastOutSlowInEasing),
        block = ContinueWatchingAlphaScaleUpdater(alphaState, scaleState)
    )
}
