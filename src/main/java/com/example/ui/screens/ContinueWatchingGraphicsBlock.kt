/*
 * Graphics-layer block that copies the shared scale to both axes and alpha to the layer. Reading
 * the states inside the layer block redraws the layer without recomposing. The constructor takes
 * scale before alpha, the reverse of the updater.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.GraphicsLayerScope

internal class ContinueWatchingGraphicsBlock(
    private val scaleState: MutableState<Float>,
    private val alphaState: MutableState<Float>
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        graphicsLayer.scaleX = scaleState.value
        graphicsLayer.scaleY = scaleState.value
        graphicsLayer.alpha = alphaState.value
    }
}
