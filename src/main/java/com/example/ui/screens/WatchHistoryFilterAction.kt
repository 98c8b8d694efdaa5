/*
 * Click handler that makes its own key the current filter by writing it into the shared selection
 * state.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

internal class WatchHistoryFilterAction(
    private val key: String,
    private val selectedFilter: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        selectedFilter.value = key
    }
}
