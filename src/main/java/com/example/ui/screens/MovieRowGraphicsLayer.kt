/*
 * Copies the shared scale and alpha states onto a graphics layer when the layer block runs,
 * applying both axes and opacity together.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.GraphicsLayerScope

class MovieRowGraphicsLayer(
    private val scale: MutableState<Float>,
    private val alpha: MutableState<Float>
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        // Both axes take the same value, so scaling stays uniform.
        graphicsLayer.scaleX = scale.value
        graphicsLayer.scaleY = scale.value
        graphicsLayer.alpha = alpha.value
    }
}
