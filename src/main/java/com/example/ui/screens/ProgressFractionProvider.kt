/*
 * Returns the progress fraction captured at construction each time it is invoked.
 */
package com.example.ui.screens

private class ProgressFractionProvider(
    private val progressFraction: Float,
) : Function0<Float> {
    public override operator fun invoke(): Float = progressFraction
}
