/*
 * Handles a tap on an episode. It closes the episode browser right away, then resolves stream
 * sources for the chosen season and episode on an IO coroutine. The plain, HLS and DASH source
 * lists are pooled and filtered to playable entries before one is picked and handed to
 * playMovieBoxSeries. Any exception along the way is only logged.
 */
package com.example.ui.screens

import android.util.Log
import androidx.compose.runtime.MutableState
import com.example.data.MovieBoxEpisode
import com.example.data.MovieBoxSeriesPlayback
import com.example.data.StreamingViewModel
import com.example.data.resolveGatewayStreamSources
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class MovieBoxSeriesEpisodeClick(
    private val coroutineScope: CoroutineScope,
    private val showEpisodeBrowser: MutableState<Boolean>,
    private val viewModel: StreamingViewModel,
    private val baseUrl: String,
    private val playback: MovieBoxSeriesPlayback,
    private val episode: MovieBoxEpisode,
) : Function0<Unit> {
    override fun invoke() {
        // The browser is hidden before any background work starts, so it closes even when
        // resolving the sources fails or takes a long time.
        showEpisodeBrowser.value = false
        coroutineScope.launch(Dispatchers.IO) {
            try {
                // Falls back to the slug when the subject id is empty or only whitespace.
                val itemSubjectId = playback.item.subjectId.ifBlank { playback.item.slug }
                // A null response is turned into an exception so that it reaches the catch below
                // and gets logged.
                val response = viewModel.resolveGatewayStreamSources(
                    surl = itemSubjectId,
                    baseUrl = baseUrl,
                    se = episode.se,
                    ep = episode.ep,
                ) ?: throw IllegalStateException("No stream source is available for this episode")
                // Drops entries whose URL is null or blank and entries whose vipLocked is true. A
                // null vipLocked is kept.
                val sources = (response.sources + response.hls + response.dash)
                    .filter { !it.url.isNullOrBlank() && it.vipLocked != true }
                // Prefer an HLS source, otherwise the first playable one
                val streamSource = sources.firstOrNull { it.format.equals("HLS", ignoreCase = true) }
                    ?: sources.firstOrNull()
                // If every source was filtered out, nothing is played and nothing is logged.
                if (streamSource != null) {
                    viewModel.playMovieBoxSeries(
                        playback.item,
                        playback.detail,
                        episode,
                        streamSource,
                        sources,
                        null,
                    )
                }
            } catch (e: Exception) {
                // Errors from resolving the sources and from starting playback both end up here
                // and are only logged under the tag MovieBox.
                android.util.Log.e("MovieBox", "Failed to switch episode", e)
            }
        }
    }
}
