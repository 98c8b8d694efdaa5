/*
 * Draws a QR code for a string on a Compose Canvas: the boolean matrix from StandardQrEncoder is
 * cached per data value, then every true cell is filled as a square fitted to the canvas inside a
 * one-cell quiet zone.
 */
package com.example.data

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color

/**
 * Renders the QR matrix produced by [StandardQrEncoder] on a Canvas,
 * centered and surrounded by a one-module quiet zone.
 */
@Composable
fun ProceduralQrCode(
    data: String,
    modifier: Modifier = Modifier,
    backgroundColor: Color = Color.White,
    moduleColor: Color = Color(0xFF0F0F16)
) {
    // Re-encodes only when data changes, and falls back to a fixed string on blank input or any
    // encoding exception.
    val modules = remember(data) {
        if (data.isBlank()) {
            StandardQrEncoder.encode("SWAPNOFLIX")
        } else {
            try {
                StandardQrEncoder.encode(data)
            } catch (_: Exception) {
                // Fallback in case encoding fails
                StandardQrEncoder.encode("SWAPNOFLIX")
            }
        }
    }

    val size = modules.size

    val quietZone = 1
    // For example, a 21-module matrix gives 23 cells.
    val gridSize = size + quietZone * 2

    Canvas(modifier = modifier) {
        // Draw background
        drawRect(color = backgroundColor)

        val containerSize = minOf(this.size.width, this.size.height)
        // Fits the grid to the shorter side, so a 230 by 300 canvas with 23 cells gets 10 px
        // cells.
        val cellSize = containerSize / gridSize

        // Centers the grid and then steps past the quiet zone, giving y = (300 - 230) / 2 + 10 =
        // 45.
        val xOffset = (this.size.width - gridSize * cellSize) / 2 + cellSize * quietZone
        val yOffset = (this.size.height - gridSize * cellSize) / 2 + cellSize * quietZone

        // Draw the QR matrix
        for (row in 0 until size) {
            for (col in 0 until size) {
                if (modules[row][col]) {
                    drawRect(
                        color = moduleColor,
                        topLeft = Offset(
                            x = xOffset + col * cellSize,
                            y = yOffset + row * cellSize
                        ),
                        size = Size(cellSize + 0.5f, cellSize + 0.5f) // Small overlap fix to fill gaps
                    )
                }
            }
        }
    }
}
