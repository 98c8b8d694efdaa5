/*
 * Runs a 400 ms eased tween from 0 to 1 with zero starting velocity, and writes every frame into
 * the card's alpha and scale states.
 */
package com.example.ui.screens

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState

// --- Helper: fade and scale channel card in ---
internal suspend fun animateChannelCard(
    alphaDelegate: MutableState<Float>,
    scaleDelegate: MutableState<Float>
) {
    // Scale follows alpha, so it ends at 0.9 + 0.1 × 1 = 1.0.
    animate(0f, 1f, 0f, tween(durationMillis = 400, easing = FastOutSlowInEasing), AlphaScaleUpdate(alphaDelegate, scaleDelegate))
}
