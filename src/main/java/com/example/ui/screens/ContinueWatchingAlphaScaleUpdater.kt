/*
 * Frame callback for animate that sets alpha to the animated value and maps scale linearly onto
 * 0.9–1.0; for example, 0.5 gives alpha 0.5 and scale 0.95.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

internal class ContinueWatchingAlphaScaleUpdater(
    private val alphaState: MutableState<Float>,
    private val scaleState: MutableState<Float>
) : (Float, Float) -> Unit {
    override fun invoke(value: Float, velocity: Float) {
        alphaState.value = value
        // Scale grows from 0.9 to 1.0 along with the fade-in
        scaleState.value = 0.9f + (0.1f * value)
    }
}
