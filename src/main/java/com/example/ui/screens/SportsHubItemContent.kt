package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.example.data.LiveChannel
import com.example.data.Movie
import com.example.data.StreamingViewModel

/**
 * Item content for the sports match list.
 *
 * Holds references to viewModel, channels, and state vars,
 * then uses `remember` to cache the click lambda per item.
 */
internal class SportsHubItemContent(
    private val items: List<SportsMatch>,
    private val viewModel: StreamingViewModel,
    private val allChannels: State<List<LiveChannel>>,
    private val activeSportsMovie: MutableState<Movie?>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items or this throws.
        val match = items[index]
        // Keyed on the State holder, not its list, so channel-list updates keep this lambda; only
        // a new viewModel, holder or match rebuilds it.
        val onClick = remember(viewModel, allChannels, match) {
            matchClickHandler(match, viewModel, allChannels, activeSportsMovie)
        }
        MatchCardItem(match = match, onMatchClick = onClick)
    }
}
