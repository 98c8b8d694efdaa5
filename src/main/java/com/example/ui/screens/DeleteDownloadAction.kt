/*
 * Click handler that asks the view model to delete a download, keyed by its video id, and then
 * shows a short confirmation toast.
 */
package com.example.ui.screens

import com.example.data.PlayTubeDownload
import com.example.data.StreamingViewModel

internal class DeleteDownloadAction(
    private val viewModel: StreamingViewModel,
    private val download: PlayTubeDownload,
    private val context: android.content.Context
): Function0<Unit> {
    override fun invoke() {
        viewModel.deletePlayTubeDownload(download.videoId)
        android.widget.Toast.makeText(context, "Offline file deleted from disk", android.widget.Toast.LENGTH_SHORT).show()
    }
}
