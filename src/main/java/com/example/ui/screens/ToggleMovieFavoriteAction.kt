/*
 * Toggles whether the given movie is a favorite, passing only its id to the view model.
 */
package com.example.ui.screens

import com.example.data.Movie
import com.example.data.StreamingViewModel

class ToggleMovieFavoriteAction(
    private val viewModel: StreamingViewModel,
    private val movie: Movie
) : Function0<Unit> {

    override fun invoke() {
        viewModel.toggleFavoriteMovie(movie.id);
    }
}
