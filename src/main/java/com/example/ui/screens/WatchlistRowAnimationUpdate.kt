/*
 * Per-frame callback for the row entrance animation: alpha takes the animated value directly, and
 * scale maps it linearly, so 0.5 gives 0.95.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

class WatchlistRowAnimationUpdate(
    private val alphaDelegate: MutableState<Float>,
    private val scaleDelegate: MutableState<Float>
) : (Float, Float) -> Unit {
    override fun invoke(f: Float, f1: Float) {
        alphaDelegate.value = f
        // Scale grows from 0.9 to 1.0 as the animation progresses
        val scale = 0.9f + (0.1f * f)
        scaleDelegate.value = scale
    }
}
