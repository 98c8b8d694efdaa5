/*
 * Toggles whether the movie behind an AI movie card is in the Movies Locker. The card is resolved
 * to a catalog movie, or to a movie built from the card's own fields, and that movie's id is
 * checked against lockedMovieIds. Whether a PIN exists and whether the locker session is unlocked
 * then decide the path. Either the engine's lockMovie or unlockMovie runs and a toast confirms it,
 * or the movie is stored with a pending mode for a PIN prompt handled elsewhere.
 */
package com.example.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import com.example.data.AiMovieCard
import com.example.data.Movie
import com.example.data.SwapnoAiEngine

internal class MovieCardLockerToggle(
    private val aiEngine: SwapnoAiEngine,
    private val context: Context,
    private val catalogMovies: State<List<Movie>>,
    private val lockedMovieIds: State<Set<String>>,
    private val hasLockerPin: State<Boolean>,
    private val isLockerSessionUnlocked: MutableState<Boolean>,
    private val pendingPinActionMovie: MutableState<Movie?>,
    private val pendingPinMode: MutableState<String>,
) : (AiMovieCard) -> Unit {

    override fun invoke(movieCard: AiMovieCard) {
        // Cards that are not in the catalog get a placeholder movie built from the card
        val cachedMovie = catalogMovies.value.firstOrNull { movie ->
            (movieCard.id.isNotBlank() && movie.id.equals(movieCard.id, ignoreCase = true)) ||
                movie.title.equals(movieCard.title, ignoreCase = true)
        } ?: Movie(
            id = movieCard.id.ifBlank { "ai_${movieCard.title.hashCode()}" },
            title = movieCard.title,
            imgUrl = movieCard.posterUrl,
            colorAccent = Color(0xFFE50914),
            category = movieCard.genre,
            rating = movieCard.rating.toFloatOrNull() ?: 8.5f,
            duration = "2h 00m",
            releaseYear = 2024,
            synopsis = movieCard.synopsis,
            cast = emptyList(),
            trailerUrl = movieCard.trailerUrl,
            streamUrl = movieCard.videoUrl
        )

        val isAlreadyLocked = lockedMovieIds.value.contains(cachedMovie.id)
        val pinIsSet = hasLockerPin.value

        // Unlocking asks for the PIN only when a PIN is set and the session is locked; otherwise
        // the movie is unlocked immediately.
        if (isAlreadyLocked) {
            if (pinIsSet && !isLockerSessionUnlocked.value) {
                pendingPinActionMovie.value = cachedMovie
                pendingPinMode.value = "UNLOCK_MOVIE"
            } else {
                aiEngine.unlockMovie(cachedMovie.id)
                Toast.makeText(context, "${cachedMovie.title} unlocked from Locker", Toast.LENGTH_SHORT).show()
            }
        } else {
            // When no PIN exists, locking does not happen here: the movie is queued under
            // "LOCK_MOVIE" for the prompt. With a PIN set, the movie is locked at once without
            // asking for it.
            if (!pinIsSet) {
                pendingPinActionMovie.value = cachedMovie
                pendingPinMode.value = "LOCK_MOVIE"
            } else {
                aiEngine.lockMovie(cachedMovie.id)
                Toast.makeText(context, "🔒 ${cachedMovie.title} added to Movies Locker", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
