/*
 * Bundles one sports match with the view model and two state holders into a no-argument callback
 * that runs playSportsMatch when invoked.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.data.LiveChannel
import com.example.data.Movie
import com.example.data.StreamingViewModel

internal class PlaySportsMatchAction(
    private val match: SportsMatch,
    private val viewModel: StreamingViewModel,
    private val allChannels: State<List<LiveChannel>>,
    private val activeSportsMovie: MutableState<Movie?>
) : () -> Unit {
    override fun invoke() {
        // The state holders are passed on as they are, not read here, so no value is fixed when
        // this action is built.
        playSportsMatch(viewModel, allChannels, activeSportsMovie, match)
    }
}
