/*
 * Click action that writes its fixed season index into the shared selected-tab state.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

internal class SelectSeasonTabAction(
    private val idx: Int,
    private val selectedSeasonTab: MutableState<Int>
) : Function0<Unit> {
    override fun invoke() {
        selectedSeasonTab.value = idx
    }
}
