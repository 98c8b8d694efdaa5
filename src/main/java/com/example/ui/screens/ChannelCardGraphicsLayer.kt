/*
 * Copies the shared scale and alpha states onto a graphics layer each time it is invoked.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.GraphicsLayerScope

// --- Helper: apply scale and alpha to channel card graphics layer ---
internal class ChannelCardGraphicsLayer(private val scaleDelegate: MutableState<Float>, private val alphaDelegate: MutableState<Float>) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer : GraphicsLayerScope) {
        // Using one scale value for both axes keeps the card's proportions uniform.
        graphicsLayer.scaleX = scaleDelegate.value
        graphicsLayer.scaleY = scaleDelegate.value
        graphicsLayer.alpha = alphaDelegate.value
    }
}
