/*
 * Builds the confirm callback for a swipeable PlayTube download row, where only an end-to-start
 * swipe removes the download through the view model and marks the row dismissed.
 */
package com.example.ui.screens

import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.runtime.MutableState
import com.example.data.PlayTubeDownload
import com.example.data.StreamingViewModel

private fun DownloadDismissCallback(viewModel: StreamingViewModel, download: PlayTubeDownload, dismissed: MutableState<Boolean>): (SwipeToDismissBoxValue) -> Boolean = { value ->
    if (value == SwipeToDismissBoxValue.EndToStart) {
        viewModel.removePlayTubeDownload(download.id)
        dismissed.value = true
        // Returning true accepts the new swipe state.
        true
    } else {
        // Any other swipe value is refused, so the row settles back.
        false
    }
}

/** The confirm callback of a PlayTube row of the Downloads & History hub. */
internal fun downloadDismissState(viewModel: StreamingViewModel, download: PlayTubeDownload, dismissed: MutableState<Boolean>) =
    DownloadDismissCallback(viewModel, download, dismissed)
