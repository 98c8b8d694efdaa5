/*
 * Applies a category pick as the view model's search query and search-active flag.
 */
package com.example.ui.screens

import com.example.data.StreamingViewModel

internal fun CategorySelectAction(cat: String, viewModel: StreamingViewModel) {
    // The All category clears the query and turns search off; any other category becomes the
    // query.
    if (cat == "All") {
        viewModel.updatePlayTubeSearchQuery("")
        viewModel.setYoutubeSearchActive(false)
    } else {
        viewModel.updatePlayTubeSearchQuery(cat)
        viewModel.setYoutubeSearchActive(true)
    }
}
