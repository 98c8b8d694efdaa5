/*
 * Asks the view model to fetch shorts.
 */
package com.example.ui.screens

import com.example.data.StreamingViewModel

internal fun FetchShortsAction(viewModel: StreamingViewModel) {
    viewModel.fetchYouTubeShorts()
}
