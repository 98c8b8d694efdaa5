package com.example.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState

// Animates the pull distance back to zero when a fling does not trigger a refresh.
internal suspend fun postFlingPull(
    pullDistance: MutableState<Float>,
) {
    // Starts at the current pull and writes each frame back, settling in 300 ms.
    val bouncePull = Animatable(pullDistance.value)
    bouncePull.animateTo(0f, animationSpec = tween(300)) {
        pullDistance.value = this.value
    }
}
