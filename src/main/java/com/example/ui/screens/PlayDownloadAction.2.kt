/*
 * Starts playback of a downloaded item through the view model, then hides the downloads dialog by
 * setting its shared visibility state to false.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.PlayTubeDownload
import com.example.data.StreamingViewModel

class PlayDownloadAction(
    private val viewModel: StreamingViewModel,
    private val dl: PlayTubeDownload,
    private val showDownloadsDialogState: MutableState<Boolean>
) : Function0<Unit> {

    override fun invoke() {
        viewModel.playDownloadedItem(dl);
        showDownloadsDialogState.value = false
    }
}
