/*
 * Draws one clickable episode card for a lazy list of series episodes. An instance holds the
 * episode list and the player and screen state holders shared with its caller. invoke is called
 * once per list index and finds that episode. It marks the episode current when both its season
 * and episode numbers match the playing episode. It then wires a remembered click handler, built
 * from all the shared state, into a Card.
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
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.media3.exoplayer.ExoPlayer

import com.example.data.MovieBoxEpisode
import com.example.data.MovieBoxSeriesPlayback
import com.example.data.StreamingViewModel

import kotlinx.coroutines.CoroutineScope

/**
 * None of these holders is written here; they are only read or passed into the click handler, so
 * the caller stays their owner.
 */
class NetflixCustomPlayerItemContent(
    private val items: List<MovieBoxEpisode>,
    private val seriesPlayback: MovieBoxSeriesPlayback,
    private val isLoadingData: MutableState<Boolean>,
    private val hasInitialSeeked: MutableState<Boolean>,
    private val exoPlayer: ExoPlayer,
    private val coroutineScope: CoroutineScope,
    private val viewModel: StreamingViewModel,
    private val showEpisodeBrowserScreen: MutableState<Boolean>,
    private val isQualitySwitching: MutableState<Boolean>,
    private val pendingSeekPosition: MutableLongState,
    private val currentPosition: MutableLongState,
    private val totalDuration: MutableLongState,
    private val bufferedPosition: MutableLongState,
    private val resolvedEpisode: MutableState<MovieBoxEpisode?>,
    private val loadingError: MutableState<String?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the list lookup throws IndexOutOfBoundsException.
        val item = items[index]
        // The episode that is currently playing gets highlighted
        val isCurrent = item.se == seriesPlayback.currentEpisode.se && 
                       item.ep == seriesPlayback.currentEpisode.ep
        
        // The handler is rebuilt only when one of these keys changes; the state holders left out
        // of the key list stay as they were when it was last built.
        val onClick = remember(
            isCurrent,
            isLoadingData,
            hasInitialSeeked,
            exoPlayer,
            item,
            coroutineScope,
            viewModel,
            seriesPlayback
        ) {
            // Since clickable takes the result as its onClick, this call must yield a no-argument
            // function.
            NetflixCustomPlayerEpisodeClick(
                isCurrent, 
                exoPlayer, 
                item, 
                coroutineScope, 
                showEpisodeBrowserScreen, 
                isLoadingData, 
                isQualitySwitching,
                pendingSeekPosition,
                currentPosition,
                totalDuration,
                bufferedPosition,
                hasInitialSeeked,
                resolvedEpisode,
                viewModel,
                seriesPlayback,
                loadingError
            )
        }
        
        // For a non-current episode the border is zero width and transparent, so only the current
        // card shows an outline and the highlight container colour.
        Card(
            modifier = Modifier.fillMaxWidth().clickable(onClick = onClick), 
            shape = RoundedCornerShape(12.dp), 
            colors = CardDefaults.cardColors(containerColor = (if (isCurrent) Color(4280885280L) else Color(4279966491L))), 
            border = BorderStroke(width = (if (isCurrent) 1.dp else 0.dp), color = (if (isCurrent) Color(4293200148L) else Color.Transparent)), 
            content = { MovieBoxEpisodeCardContent(isCurrent, item) }
        )
    }

}
