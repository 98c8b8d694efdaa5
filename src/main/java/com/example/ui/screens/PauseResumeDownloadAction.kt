/*
 * Switches a download between paused and running, based on its status string.
 */
package com.example.ui.screens

import com.example.data.PlayTubeDownload
import com.example.data.StreamingViewModel

internal class PauseResumeDownloadAction(
    private val download: PlayTubeDownload,
    private val viewModel: StreamingViewModel
): Function0<Unit> {
    override fun invoke() {
        // Downloading or queued items are paused, and paused or failed ones are resumed. Any other
        // status string is ignored.
        if (download.status == "Downloading" || download.status == "Queued") {
            viewModel.pausePlayTubeDownload(download.videoId)
        } else if (download.status == "Paused" || download.status == "Failed") {
            viewModel.resumePlayTubeDownload(download.videoId)
        }
    }
}
