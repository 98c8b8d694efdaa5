/*
 * Click action that passes one fixed movie to the view model's selectMovie when invoked.
 */
package com.example.ui.screens

import com.example.data.Movie
import com.example.data.StreamingViewModel

class WatchlistRowSelectMovie(
    private val viewModel: StreamingViewModel,
    private val movie: Movie
) : () -> Unit {
    override fun invoke() {
        viewModel.selectMovie(movie)
    }
}
