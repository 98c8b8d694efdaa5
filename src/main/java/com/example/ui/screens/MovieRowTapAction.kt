/*
 * Handles a movie row tap: a supplied onMovieClick callback takes precedence, and only when it is
 * null does the tap go to viewModel.selectMovie.
 */
package com.example.ui.screens

import com.example.data.Movie
import com.example.data.StreamingViewModel

class MovieRowTapAction(
    private val onMovieClick: ((Movie) -> Unit)?,
    private val movie: Movie,
    private val viewModel: StreamingViewModel
) : () -> Unit {
    override fun invoke() {
        if (onMovieClick != null) {
            onMovieClick.invoke(movie)
        } else {
            viewModel.selectMovie(movie)
        }
    }
}
