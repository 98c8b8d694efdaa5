/*
 * Creates a playlist only through the view model's own playlist creation.
 */
package com.example.data

internal fun createPlaylistLocally(viewModel: StreamingViewModel, name: String, description: String) {
    viewModel.createPlayTubePlaylist(name, description)
}
