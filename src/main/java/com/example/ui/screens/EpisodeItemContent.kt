/*
 * Renders one episode from a list as a clickable card for a lazy list, highlighting the episode
 * that playback currently points at. EpisodeItemContent holds the episode list, the playback state
 * and the click dependencies, and a lazy list calls its invoke extension once per index. A click
 * runs a MovieBoxSeriesEpisodeClick handler built from the scope, view model, base URL, playback,
 * episode and the browser-visibility flag.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.example.data.MovieBoxEpisode
import com.example.data.MovieBoxSeriesPlayback
import com.example.data.StreamingViewModel

import kotlinx.coroutines.CoroutineScope

class EpisodeItemContent(
    private val items: List<MovieBoxEpisode>,
    private val playback: MovieBoxSeriesPlayback,
    private val coroutineScope: CoroutineScope,
    private val viewModel: StreamingViewModel,
    private val baseUrl: String,
    private val showEpisodeBrowser: MutableState<Boolean>
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // items[index] throws when index is outside items, so the list's item count must equal
        // items.size.
        val episode = items[index]
        // Highlighting needs both se and ep to equal those of playback.currentEpisode; matching
        // only one is not enough.
        val selected = episode.se == playback.currentEpisode.se && episode.ep == playback.currentEpisode.ep
        // A selected card gets the lighter container and a 1dp red border, while others get a
        // zero-width transparent border.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(
                    onClick = remember(coroutineScope, viewModel, baseUrl, playback, episode) {
                        // The handler is remembered and rebuilt only when the scope, view model,
                        // base URL, playback or episode changes.
                        MovieBoxSeriesEpisodeClick(coroutineScope, showEpisodeBrowser, viewModel, baseUrl, playback, episode)
                    }
                ),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = if (selected) Color(0xFF242424) else Color(0xFF151515)),
            border = BorderStroke(if (selected) 1.dp else 0.dp, if (selected) Color(0xFFE50914) else Color.Transparent)
        ) {
            MovieBoxEpisodeCardContent(selected, episode)
        }
    }
}
