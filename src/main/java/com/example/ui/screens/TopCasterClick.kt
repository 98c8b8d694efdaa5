/*
 * Binds one caster to a click callback as a no-argument function.
 */
package com.example.ui.screens

internal class TopCasterClick(
    private val onCasterClick: (com.example.data.Movie) -> Unit,
    private val caster: com.example.data.Movie
) : Function0<Unit> {
    override fun invoke() {
        onCasterClick(caster)
    }
}
