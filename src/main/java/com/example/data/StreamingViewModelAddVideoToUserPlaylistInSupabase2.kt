/*
 * Adds a video to a playlist by delegating directly to addVideoToPlayTubePlaylist.
 */
package com.example.data

internal fun StreamingViewModel.addVideoToPlaylistTaskAgain(playlistId: String, videoId: String) {
    addVideoToPlayTubePlaylist(playlistId, videoId)
}
