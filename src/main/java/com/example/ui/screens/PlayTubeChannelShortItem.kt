/*
 * Shows the video at the given index as a shorts card whose callback selects that video in the
 * view model.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.example.data.PlayTubeVideo
import com.example.data.StreamingViewModel

@Composable
internal fun LazyItemScope.PlayTubeChannelShortItem(
    viewModel: StreamingViewModel,
    items: List<PlayTubeVideo>,
    index: Int
) {
    val vid: PlayTubeVideo = items[index]
    // Keyed on the view model and the video, so the same lambda is reused across recompositions
    // until either changes.
    val onSelect: () -> Unit = androidx.compose.runtime.remember(viewModel, vid) {
        {
            viewModel.selectPlayTubeVideo(vid)
        }
    }
    com.example.ui.screens.ShortsCard(
        vid,
        onSelect
    )
}
