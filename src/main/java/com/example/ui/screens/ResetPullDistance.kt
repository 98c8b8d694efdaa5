/*
 * Animates pullDistance back to zero over 300 ms, writing each frame's value into the state.
 */
package com.example.ui.screens

import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState

suspend fun resetPullDistance(pullDistance: MutableState<Float>) {
    androidx.compose.animation.core.Animatable(pullDistance.value).animateTo(
        0f,
        tween(300)
    ) { pullDistance.value = value }
}
