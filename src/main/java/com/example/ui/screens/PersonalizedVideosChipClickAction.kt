/*
 * Click callback that selects its chip by writing the chip string into the shared filter state.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

internal class PersonalizedVideosChipClickAction(
    private val chip: String,
    private val selectedFilter: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        selectedFilter.value = chip
    }
}
