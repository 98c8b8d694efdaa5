/*
 * Forwards a playlist addition, arguments unchanged, to addVideoToPlayTubePlaylist.
 */
package com.example.data

internal fun StreamingViewModel.addVideoToPlaylistTask(playlistId: String, videoId: String) {
    addVideoToPlayTubePlaylist(playlistId, videoId)
}
