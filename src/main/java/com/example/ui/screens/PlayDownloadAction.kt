/*
 * Hands a downloaded item to the view model for playback, with no toast or other feedback.
 */
package com.example.ui.screens

import com.example.data.PlayTubeDownload
import com.example.data.StreamingViewModel

internal class PlayDownloadAction(
    private val viewModel: StreamingViewModel,
    private val download: PlayTubeDownload
): Function0<Unit> {
    override fun invoke() {
        viewModel.playDownloadedItem(download)
    }
}
