/*
 * Removes a video from a playlist through the view model's own removal method.
 */
package com.example.data

fun StreamingViewModel.removeVideoFromUserPlaylist(playlistId: String, videoId: String) {
    removeVideoFromPlayTubePlaylist(playlistId, videoId)
}
