package com.example.ui.screens

import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.data.StreamingViewModel

class WatchHistoryPlayAction(
    private val context: android.content.Context,
    private val isBn: Boolean,
    private val title: String,
    private val viewModel: StreamingViewModel,
    private val showWatchHistoryDialogState: MutableState<Boolean>
) : Function0<Unit> {

    override fun invoke() {
        val msg = if (isBn) "$title আবার লোড হচ্ছে..." else "Resuming $title VOD stream..."
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        val matchedMovie = viewModel.moviesList.value.find { it.title == title }
        // Movies are searched before series, so a title shared by both resolves to the movie.
        val matchedId = matchedMovie?.id ?: viewModel.seriesList.value.find { it.title == title }?.id
        matchedId?.let { id ->
            if (id.startsWith("mov_")) {
                viewModel.moviesList.value.find { it.id == id }?.let { mv ->
                    viewModel.selectMovie(mv)
                }
            } else if (id.startsWith("ser_")) {
                viewModel.seriesList.value.find { it.id == id }?.let { sr ->
                    viewModel.selectSeries(sr)
                }
            }
        }
        // Runs whether or not a match was found, so the dialog always closes.
        showWatchHistoryDialogState.value = false
    }
}
