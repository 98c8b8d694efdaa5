/*
 * Fades a movie row in and grows it by running one 400 ms eased tween from 0 to 1, writing every
 * frame into the alpha and scale states.
 */
package com.example.ui.screens

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState

suspend fun animateMovieRowEntrance(alpha: MutableState<Float>, scale: MutableState<Float>) {
    animate(
        initialValue = 0f,
        targetValue = 1f,
        initialVelocity = 0f,
        animationSpec = tween<Float>(
            durationMillis = 400,
            easing = FastOutSlowInEasing
        )
    ) { value: Float, _: Float ->
        alpha.value = value
        // Progress maps onto scale 0.9 to 1.0, so halfway (0.5) gives 0.95.
        scale.value = 0.9f + (0.1f * value)
    }
}
