/*
 * Wraps launchMovieCardPlayer as an (AiMovieCard) -> Unit callback. It holds the view model, the
 * play callback and the shared locker and player states, so callers pass only the tapped card.
 * Each call forwards every stored value unchanged, by name, along with that card.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.data.AiMovieCard
import com.example.data.Movie
import com.example.data.StreamingViewModel

internal class MovieCardPlayListener(
    private val viewModel: StreamingViewModel,
    private val onPlayMovie: (Movie) -> Unit,
    private val catalogMovies: State<List<Movie>>,
    private val lockedMovieIds: State<Set<String>>,
    private val isLockerSessionUnlocked: MutableState<Boolean>,
    private val hasLockerPin: State<Boolean>,
    private val pendingPinActionMovie: MutableState<Movie?>,
    private val pendingPinMode: MutableState<String>,
    private val directPlayerMovie: MutableState<Movie?>,
) : (AiMovieCard) -> Unit {

    override fun invoke(movieCard: AiMovieCard) {
        // The states are passed as State and MutableState holders, not as their values, so current
        // values are read when the card is tapped rather than when this listener was built.
        launchMovieCardPlayer(
            viewModel = viewModel,
            onPlayMovie = onPlayMovie,
            catalogMovies = catalogMovies,
            lockedMovieIds = lockedMovieIds,
            isLockerSessionUnlocked = isLockerSessionUnlocked,
            hasLockerPin = hasLockerPin,
            pendingPinActionMovie = pendingPinActionMovie,
            pendingPinMode = pendingPinMode,
            directPlayerMovie = directPlayerMovie,
            movieCard = movieCard,
        )
    }
}
