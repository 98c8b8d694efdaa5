/*
 * Suspends while animating the offset back to zero with the default spec.
 */
package com.example.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

suspend fun animateOffsetToZero(offsetY: Animatable<Float, AnimationVector1D>) {
    offsetY.animateTo(0f)
}
