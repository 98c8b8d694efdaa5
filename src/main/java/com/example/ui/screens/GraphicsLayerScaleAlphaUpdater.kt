/*
 * Copies the current scale and alpha states into a graphics layer, giving both axes the same scale
 * so the content resizes evenly.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.GraphicsLayerScope

internal class GraphicsLayerScaleAlphaUpdater(private val scale: MutableState<Float>, private val alpha: MutableState<Float>) : Function1<GraphicsLayerScope, Unit> {
    override operator fun invoke(graphicsLayer: GraphicsLayerScope) {
        graphicsLayer.scaleX = scale.value
        graphicsLayer.scaleY = scale.value
        graphicsLayer.alpha = alpha.value
    }
}
