package com.example.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Vertical drag handling for the sticker screen:
 * - onDragStart/onDragEnd/onDragCancel update the isDragging state.
 * - onVerticalDrag moves offsetY via snapTo, never above 0.
 * - onDragEnd dismisses when the offset is past 160, otherwise springs back to 0.
 * - onDragCancel animates back to 0.
 */
internal suspend fun PointerInputScope.handleStickerDrag(
    isDragging: MutableState<Boolean>,
    offsetY: Animatable<Float, AnimationVector1D>,
    coroutineScope: CoroutineScope,
    onDismiss: () -> Unit
) {
    // offsetY counts downward from 0, and upward drags are clamped at 0 so the sheet never rises
    // above its start.
    detectVerticalDragGestures(
        onDragStart = {
            isDragging.value = true
        },
        onDragEnd = {
            isDragging.value = false
            
            val dragDistance = offsetY.value
            val shouldDismiss = dragDistance > 160f
            
            if (shouldDismiss) {
                // The offset must be strictly greater than 160 px: 200 dismisses, while exactly
                // 160 springs back.
                animateDismiss(coroutineScope, offsetY, onDismiss)
            } else {
                coroutineScope.launch {
                    // A damping ratio of 0.5 lets it overshoot and bounce before settling at 0.
                    offsetY.animateTo(
                        targetValue = 0f,
                        animationSpec = spring(dampingRatio = 0.5f)
                    )
                }
            }
        },
        onDragCancel = {
            isDragging.value = false
            coroutineScope.launch {
                offsetY.animateTo(0f)
            }
        },
        onVerticalDrag = { change, dragAmount ->
            change.consume()
            val newOffset = (offsetY.value + dragAmount).coerceAtLeast(0f)
            coroutineScope.launch {
                // Each drag event launches its own snap to the offset computed when the event
                // arrived.
                offsetY.snapTo(newOffset)
            }
        }
    )
}

/** Slides the sticker screen off the bottom, then dismisses it. */
private fun animateDismiss(coroutineScope: CoroutineScope, offsetY: Animatable<Float, AnimationVector1D>, onDismiss: () -> Unit) {
    coroutineScope.launch {
        offsetY.animateTo(2000f)
        onDismiss()
    }
}
