package com.example.ui.screens

import androidx.compose.runtime.MutableState

// --- Helper: apply animation progress to channel card alpha and scale ---
internal class AlphaScaleUpdate(private val alphaDelegate: MutableState<Float>, private val scaleDelegate: MutableState<Float>) : (Float, Float) -> Unit {
    override fun invoke(value: Float, velocity: Float) {
        alphaDelegate.value = value
        // Scale runs from 0.9 to 1.0 as value goes 0 to 1, so 0.5 gives 0.95.
        scaleDelegate.value = 0.9f + 0.1f * value
    }
}
