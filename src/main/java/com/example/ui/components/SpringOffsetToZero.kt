/*
 * Suspends while springing the offset back to zero, overshooting slightly before settling.
 */
package com.example.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring

suspend fun springOffsetToZero(offsetY: Animatable<Float, AnimationVector1D>) {
    // Medium-bouncy damping produces a visible bounce at moderate stiffness.
    offsetY.animateTo(
        0f,
        spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = Spring.StiffnessMedium)
    )
}
