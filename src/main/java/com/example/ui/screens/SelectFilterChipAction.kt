/*
 * Click handler for a filter chip. It records the chip as selected, then either clears the search
 * for "All" or makes the chip's label the active query and starts a search against the current URL
 * input.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

import com.example.data.StreamingViewModel

internal class SelectFilterChipAction(
    private val chip: String,
    private val viewModel: StreamingViewModel,
    private val selectedFilterChip: MutableState<String>,
    private val isSearchActive: MutableState<Boolean>,
    private val searchQueryInput: MutableState<String>,
    private val vpsUrlInput: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        selectedFilterChip.value = chip
        // Only the exact label "All" resets; any other label triggers a search.
        if (chip == "All") {
            isSearchActive.value = false
            searchQueryInput.value = ""
        } else {
            isSearchActive.value = true
            searchQueryInput.value = chip
            viewModel.searchMovieBox(vpsUrlInput.value, chip)
        }
    }
}
