/*
 * Handles a click on an episode row, or on the player's next-episode button, by writing into state
 * objects that NetflixCustomPlayerScreen owns, so its UI follows each change. The current episode
 * only closes the browser. Any other episode stops playback, clears the old episode's position,
 * duration, seek and error state, records the new episode and starts loading it on the IO
 * dispatcher through autoPlayNextEpisode.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import com.example.data.MovieBoxEpisode
import com.example.data.MovieBoxSeriesPlayback
import com.example.data.StreamingViewModel
import com.example.data.autoPlayNextEpisode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A click on an episode row of the player: the current episode only closes the browser; another one stops the player,
 * resets its position state and loads that episode through [autoPlayNextEpisode] from the gateway setting.
 */
class NetflixCustomPlayerEpisodeClick(
    private val isCurrent: Boolean,
    private val exoPlayer: ExoPlayer,
    private val item: MovieBoxEpisode,
    private val coroutineScope: CoroutineScope,
    private val showEpisodeBrowserScreen: MutableState<Boolean>,
    private val isLoadingData: MutableState<Boolean>,
    private val isQualitySwitching: MutableState<Boolean>,
    private val pendingSeekPosition: MutableLongState,
    private val currentPosition: MutableLongState,
    private val totalDuration: MutableLongState,
    private val bufferedPosition: MutableLongState,
    private val hasInitialSeeked: MutableState<Boolean>,
    private val resolvedEpisode: MutableState<MovieBoxEpisode?>,
    private val viewModel: StreamingViewModel,
    private val seriesPlayback: MovieBoxSeriesPlayback,
    private val loadingError: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        showEpisodeBrowserScreen.value = false
        // Everything below runs only for a different episode.
        if (isCurrent) return
        // Stopped first so the old stream doesn't keep playing or moving the position while the
        // next one loads.
        exoPlayer.stop()
        isLoadingData.value = true
        isQualitySwitching.value = false
        // -1 means no pending seek, so the new episode doesn't jump to where a quality switch left
        // the old one.
        pendingSeekPosition.longValue = -1L
        currentPosition.longValue = 0L
        totalDuration.longValue = 0L
        bufferedPosition.longValue = 0L
        // Lets the screen's polling loop apply its resume seek again once the new duration is
        // known.
        hasInitialSeeked.value = false
        loadingError.value = null
        resolvedEpisode.value = item
        // Set before the launch so the loading state shows at once, not only after the background
        // work starts.
        viewModel._movieBoxIsLoading.value = true
        // The scope is the screen's, so leaving the screen cancels this coroutine.
        coroutineScope.launch(Dispatchers.IO) {
            viewModel.autoPlayNextEpisode(viewModel.gatewayBaseUrl, seriesPlayback, item)
        }
    }
}
