package com.example.ui.screens

import com.example.data.Movie

/**
 * Click callback for each Top 10 movie card.
 */
private class Top10MovieClickAction(
    private val onMovieClick: (Movie) -> Unit,
    private val movie: Movie
) : () -> Unit {
    /**
     * Reports the movie captured at construction, not a later lookup.
     */
    override fun invoke() {
        onMovieClick(movie)
    }
}
