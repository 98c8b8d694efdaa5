/*
 * Handles a click on a day-range option by making its string the selected day range.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

class SelectDayRangeClick(
    private val range: String,
    private val selectedDayRange: MutableState<String>
) : Function0<Unit> {

    override fun invoke() {
        selectedDayRange.value = range
    }
}
