/*
 * Sends a tap on an AI locker card to one of three outcomes: it opens the Movies Locker dialog,
 * asks for a PIN, or passes a movie to the player. Cloud downloads are searched first and the
 * catalog second, and the first match ends the search. A PIN request only stores the movie in
 * pendingPinActionMovie and sets pendingPinMode to "PLAY_LOCKED", so the prompt itself is left to
 * whoever observes those states. Playback selects the movie on the view model before it sets
 * directPlayerMovie.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.data.AiLockerCard
import com.example.data.CloudDownloadItem
import com.example.data.Movie
import com.example.data.StreamingViewModel

internal class LockerCardPlayListener(
    private val viewModel: StreamingViewModel,
    private val showMoviesLockerDialog: MutableState<Boolean>,
    private val cloudDownloads: State<Map<String, CloudDownloadItem>>,
    private val isLockerSessionUnlocked: MutableState<Boolean>,
    private val hasLockerPin: State<Boolean>,
    private val pendingPinActionMovie: MutableState<Movie?>,
    private val pendingPinMode: MutableState<String>,
    private val directPlayerMovie: MutableState<Movie?>,
    private val catalogMovies: State<List<Movie>>,
    private val lockedMovieIds: State<Set<String>>,
) : (AiLockerCard) -> Unit {

    override fun invoke(lockerCard: AiLockerCard) {
        // Cards with movieId "open_locker" or "locker" (any case) only open the dialog. So does an
        // action containing the uppercase text "OPEN", and that check is case-sensitive.
        if (lockerCard.movieId.equals("open_locker", ignoreCase = true) ||
            lockerCard.movieId.equals("locker", ignoreCase = true) ||
            lockerCard.action.contains("OPEN")
        ) {
            showMoviesLockerDialog.value = true
            return
        }

        // A download matches by id, or when the card title equals either the item's title or its
        // postTitle, ignoring case.
        val cloudItem = cloudDownloads.value.values.firstOrNull { item ->
            item.id.equals(lockerCard.movieId, ignoreCase = true) ||
                item.title.equals(lockerCard.title, ignoreCase = true) ||
                item.postTitle.equals(lockerCard.title, ignoreCase = true)
        }
        if (cloudItem != null) {
            val movie = viewModel.getCloudMovieForPlayback(cloudItem)
            // Cloud items are treated as locked without checking lockedMovieIds: a PIN is asked
            // for whenever one exists and the session is still locked.
            if (!isLockerSessionUnlocked.value && hasLockerPin.value) {
                pendingPinActionMovie.value = movie
                pendingPinMode.value = "PLAY_LOCKED"
            } else {
                viewModel.selectMovie(movie)
                directPlayerMovie.value = movie
            }
            return
        }

        val movie = catalogMovies.value.firstOrNull { item ->
            item.id.equals(lockerCard.movieId, ignoreCase = true) ||
                item.title.equals(lockerCard.title, ignoreCase = true)
        }
        if (movie != null) {
            // Catalog movies need a PIN only when their id is in lockedMovieIds. If no PIN has
            // been set, even locked movies play directly.
            if (lockedMovieIds.value.contains(movie.id)) {
                if (!isLockerSessionUnlocked.value && hasLockerPin.value) {
                    pendingPinActionMovie.value = movie
                    pendingPinMode.value = "PLAY_LOCKED"
                    return
                }
            }
            viewModel.selectMovie(movie)
            directPlayerMovie.value = movie
        } else {
            // A card that matches nothing falls back to opening the locker dialog instead of
            // playing.
            showMoviesLockerDialog.value = true
        }
    }
}
