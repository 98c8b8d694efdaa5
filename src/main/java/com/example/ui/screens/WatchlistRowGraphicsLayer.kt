/*
 * Copies the animated states onto a graphics layer: the same scale goes to both axes so the row
 * resizes evenly, and alpha sets its opacity.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.GraphicsLayerScope

class WatchlistRowGraphicsLayer(
    private val scaleDelegate: MutableState<Float>,
    private val alphaDelegate: MutableState<Float>
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        val scale = scaleDelegate.value
        graphicsLayer.scaleX = scale
        graphicsLayer.scaleY = scale
        graphicsLayer.alpha = alphaDelegate.value
    }
}
