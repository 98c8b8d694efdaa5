/*
 * Tracks a vertical drag in shared offset state while consuming each pointer change. When the drag
 * ends past 120 pixels it calls the dismiss callback; otherwise, or on cancel, it resets the
 * offset to zero.
 */
package com.example.ui.screens

import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.gestureNoticeDrag(
    dismissWithAnimation: () -> Unit,
    dragOffsetY: MutableFloatState,
) {
    detectVerticalDragGestures(
        onDragEnd = {
            // Dismiss when dragged far enough down, otherwise snap back
            if (dragOffsetY.floatValue > 120f) {
                dismissWithAnimation()
            } else {
                dragOffsetY.floatValue = 0f
            }
        },
        onDragCancel = { dragOffsetY.floatValue = 0f }
    ) { change, dragAmount ->
        change.consume()
        // Upward movement is clamped at zero, so the offset never goes negative. For example, +50
        // then -80 gives 0, not -30.
        dragOffsetY.floatValue = (dragOffsetY.floatValue + dragAmount).coerceAtLeast(0f)
    }
}
