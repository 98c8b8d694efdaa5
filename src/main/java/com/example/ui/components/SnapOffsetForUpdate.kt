/*
 * Jumps the offset to a new position without animating.
 */
package com.example.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import com.example.data.AppUpdateInfo

suspend fun snapOffsetForUpdate(
    offsetY: Animatable<Float, AnimationVector1D>,
    info: AppUpdateInfo,
    newOffset: Float
) {
    // Mandatory updates move only a quarter, so a newOffset of 200f snaps to 50f.
    offsetY.snapTo(if (info.isMandatory) newOffset * 0.25f else newOffset)
}
