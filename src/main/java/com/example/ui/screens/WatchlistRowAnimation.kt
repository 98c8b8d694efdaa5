/*
 * Runs a 400 ms tween from 0 to 1 with FastOutSlowInEasing and suspends until it ends. Each
 * frame's value goes into the alpha and scale states through WatchlistRowAnimationUpdate.
 */
package com.example.ui.screens

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState

suspend fun watchlistRowAnimation(
    alphaDelegate: MutableState<Float>,
    scaleDelegate: MutableState<Float>
) {
    animate(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = tween(400, easing = FastOutSlowInEasing),
        block = WatchlistRowAnimationUpdate(alphaDelegate, scaleDelegate)
    )
}
