/*
 * Marks the given video as selected in the view model.
 */
package com.example.ui.screens

import com.example.data.PlayTubeVideo
import com.example.data.StreamingViewModel

internal fun SelectVideoAction(video: PlayTubeVideo, viewModel: StreamingViewModel) {
    viewModel.selectPlayTubeVideo(video)
}
