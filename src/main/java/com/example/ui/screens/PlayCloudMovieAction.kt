/*
 * When invoked, asks the view model for a playable Movie for the cloud download item and hands it
 * to onPlayMovie.
 */
package com.example.ui.screens

import com.example.data.CloudDownloadItem
import com.example.data.Movie
import com.example.data.StreamingViewModel

internal class PlayCloudMovieAction(
    private val viewModel: StreamingViewModel,
    private val item: CloudDownloadItem,
    private val onPlayMovie: (Movie) -> Unit
) : Function0<Unit> {
    override fun invoke() {
        val movie = viewModel.getCloudMovieForPlayback(item)
        onPlayMovie(movie)
    }
}
