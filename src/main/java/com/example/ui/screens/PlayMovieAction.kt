/*
 * Zero-argument callback that passes the captured movie to onPlayMovie when invoked.
 */
package com.example.ui.screens

import com.example.data.Movie

internal class PlayMovieAction(
    private val onPlayMovie: (Movie) -> Unit,
    private val movie: Movie
) : () -> Unit {
    override fun invoke() {
        onPlayMovie(movie)
    }
}
