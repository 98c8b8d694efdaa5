package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.example.data.PlayTubeVideo
import com.example.data.StreamingViewModel

/** A bookmarked video of the offline page: play it, or remove its bookmark. */
class DownloadedVideoItemContent(
    private val items: List<Any?>,
    private val viewModel: StreamingViewModel,
    private val context: Context
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // Throws if the element at index is null or is not a PlayTubeVideo.
        val video = items[index] as PlayTubeVideo
        // A new viewModel, video or context instance rebuilds the handlers; otherwise the row gets the same instances.
        val onClick = remember(viewModel, video, context) { PlayBookmarkedVideoAction(viewModel, video, context) }
        val onClick2 = remember(viewModel, video, context) { RemoveVideoBookmarkAction(viewModel, video, context) }
        BookmarkedRow(video.title, video.channelName, "bookmark", video.id, onClick, onClick2)
    }
}
