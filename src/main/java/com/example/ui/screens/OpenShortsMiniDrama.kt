/*
 * Opens the shorts mini-drama settings sub-section and resets the selected category to Featured.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.StreamingViewModel

suspend fun openShortsMiniDrama(
    viewModel: StreamingViewModel,
    selectedCategory: MutableState<String>
) {
    viewModel.navigateToSettingsSubSection("SHORTS_MINI_DRAMA")
    selectedCategory.value = "Featured"
}
