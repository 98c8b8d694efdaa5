/*
 * Removes a saved playlist by toggling its bookmark through the view model by id, then shows a
 * short removal toast.
 */
package com.example.ui.screens

import com.example.data.StreamingViewModel

internal class RemovePlaylistBookmarkAction(
    private val viewModel: StreamingViewModel,
    private val playlist: com.example.data.PlayTubePlaylist,
    private val context: android.content.Context
): Function0<Unit> {
    override fun invoke() {
        viewModel.togglePlayTubePlaylistBookmark(playlist.id)
        android.widget.Toast.makeText(context, "Removed playlist from saved offline", android.widget.Toast.LENGTH_SHORT).show()
    }
}
