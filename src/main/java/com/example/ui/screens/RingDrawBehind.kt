/*
 * Draws a sweep-gradient ring turned by an angle read from shared state. The rotation sits between
 * a canvas save and restore, so it does not carry over into later drawing.
 */
package com.example.ui.screens

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

import com.example.ui.theme.AppColors

// --- Helper: draw rotating sweep-gradient ring behind the channel card ---
internal class RingDrawBehind(private val ringRotationDelegate: State<Float>, private val appColors: AppColors) : (DrawScope) -> Unit {
    override fun invoke(drawScope : DrawScope) {
        val rotation = ringRotationDelegate.value
        val center = drawScope.center
        val drawContext = drawScope.drawContext
        // The size is saved next to the canvas state and set back in finally.
        val prevSize = drawContext.size
        drawContext.canvas.save()
        try {
            // Rotating about the center makes the ring spin in place.
            drawContext.transform.rotate(rotation, center)
            // The last color repeats primary, so the sweep closes without a visible seam.
            drawScope.drawCircle(
                brush = Brush.sweepGradient(
                    colors = listOf(
                        appColors.primary,
                        appColors.accent,
                        Color(0xFFFF007A),
                        appColors.primary
                    )
                ),
                style = Stroke(width = with(drawScope) { 2.5.dp.toPx() })
            )
        } finally {
            drawContext.canvas.restore()
            drawContext.size = prevSize
        }
    }
}
