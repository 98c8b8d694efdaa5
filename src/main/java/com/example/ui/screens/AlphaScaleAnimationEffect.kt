/*
 * Runs one tween from 0 to 1 whose frames go to an AnimationFrameUpdate built from the alpha and
 * scale states, and suspends the caller until the tween ends.
 */
package com.example.ui.screens

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class AlphaScaleAnimationEffect(private val alpha: MutableState<Float>, private val scale: MutableState<Float>) {
    // Animates from 0 to 1 over 400 ms, handing each frame to the alpha/scale updater.
    suspend operator fun invoke(scope: CoroutineScope) {
        // With FastOutSlowInEasing, most of the rise toward 1 comes early in the 400 ms, then
        // slows as it nears the end.
        animate(initialValue = 0f, targetValue = 1f, animationSpec = tween(400, easing = FastOutSlowInEasing), block = AnimationFrameUpdate(alpha, scale))
    }
}
