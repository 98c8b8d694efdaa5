/*
 * Acts as the cleanup result of a movie player effect. When the effect leaves composition, it
 * stores the watched fraction of the movie on the view model, using the latest duration and
 * position states.
 */
package com.example.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State
import com.example.data.MovieBoxMoviePlayback
import com.example.data.StreamingViewModel

internal class MovieBoxMoviePlayerDisposable(
    private val totalDurationState: State<Long>,
    private val currentPositionState: State<Long>,
    private val viewModel: StreamingViewModel,
    private val playback: MovieBoxMoviePlayback,
) : DisposableEffectResult {

    override fun dispose() {
        // Both states are read at dispose time, so the last values they held are the ones used.
        val duration = totalDurationState.value
        val position = currentPositionState.value
        // Save the watched fraction only when the duration is known
        if (duration > 0) {
            // Example: a position of 30000 with a duration of 120000 stores a progress of 0.25.
            viewModel.updateMovieBoxMovieProgress(
                item = playback.item,
                progress = position.toFloat() / duration.toFloat(),
            )
        }
    }
}
