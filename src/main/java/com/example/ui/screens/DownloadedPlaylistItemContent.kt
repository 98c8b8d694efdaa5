package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.example.data.PlayTubePlaylist
import com.example.data.StreamingViewModel

/** A playlist saved offline: stream it, or remove it from the saved ones. */
class DownloadedPlaylistItemContent(
    private val items: List<Any?>,
    private val viewModel: StreamingViewModel,
    private val context: Context
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // Throws if the element at index is null or is not a PlayTubePlaylist.
        val playlist = items[index] as PlayTubePlaylist
        // Any new playlist, viewModel or context instance replaces the stored handlers.
        val onClick = remember(playlist, viewModel, context) { StreamPlaylistAction(playlist, viewModel, context) }
        val onClick2 = remember(viewModel, playlist, context) { RemovePlaylistBookmarkAction(viewModel, playlist, context) }
        BookmarkedRow(playlist.name, "${playlist.videoIds.size} videos", "saved_playlist", playlist.name, onClick, onClick2)
    }
}
