/*
 * Returns a callback that sets alpha directly and scales from 0.9 at alpha 0 to 1.0 at alpha 1.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

private fun movieBoxRowSectionAnimation(
    alpha: MutableState<Float>,
    scale: MutableState<Float>
): (Float, Float) -> Unit = { itemAlpha, _ ->
    alpha.value = itemAlpha
    scale.value = itemAlpha * 0.1f + 0.9f
}
