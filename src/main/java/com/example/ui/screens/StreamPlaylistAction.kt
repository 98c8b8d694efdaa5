/*
 * Starts streaming a playlist by finding its first video in the shared video database and
 * selecting it. If no video is found, it shows an empty-playlist toast instead.
 */
package com.example.ui.screens

import com.example.data.StreamingViewModel

internal class StreamPlaylistAction(
    private val playlist: com.example.data.PlayTubePlaylist,
    private val viewModel: StreamingViewModel,
    private val context: android.content.Context
): Function0<Unit> {
    override fun invoke() {
        val firstVideoId = playlist.videoIds.firstOrNull()
        // An empty id list gives null, which matches no video, so an empty list and an unknown id
        // both lead to the empty-playlist toast.
        val firstVideo = com.example.data.PlayTubeDatabase.videos.find { it.id == firstVideoId }
        if (firstVideo != null) {
            viewModel.selectPlayTubeVideo(firstVideo)
            android.widget.Toast.makeText(context, "Streaming playlist: ${playlist.name}", android.widget.Toast.LENGTH_SHORT).show()
        } else {
            android.widget.Toast.makeText(context, "Playlist is empty!", android.widget.Toast.LENGTH_SHORT).show()
        }
    }
}
