/*
 * Loads the next episode into the player by fetching its stream sources, picking one, fetching
 * captions, then publishing a new playback state and saving the episode as last watched. A failure
 * before publishing is only logged. The loading flag is cleared in every outcome.
 */
package com.example.data

import android.util.Log

/**
 * Auto-play the next episode from a [playback] context. Fetches stream sources +
 * captions and updates [_movieBoxSeriesPlaying], then clears the loading flag.
 *
 * Also persists the new episode as "last watched".
 */
suspend fun com.example.data.StreamingViewModel.autoPlayNextEpisode(
    baseUrl: String,
    playback: MovieBoxSeriesPlayback,
    nextEp: MovieBoxEpisode
) {
    try {
        val service = MovieBoxClient.getService(baseUrl = baseUrl)
        val response = service.getStreamSources(
            subjectId = playback.item.subjectId,
            detailPath = playback.item.slug,
            season = nextEp.se,
            episode = nextEp.ep
        )
        // A source counts as playable only with a non-blank URL and vipLocked not true, so a null
        // vipLocked still passes.
        val playable: (StreamSource) -> Boolean = { !it.url.isNullOrBlank() && it.vipLocked != true }
        val availableSources = (response.sources.filter(playable) +
            response.hls.filter(playable) +
            response.dash.filter(playable))
        // The first HLS source wins, then the first MP4, then any source, so a list of MP4 then
        // HLS picks the HLS one.
        val sourceToPlay = availableSources.firstOrNull { it.format.equals("HLS", ignoreCase = true) }
            ?: availableSources.firstOrNull { it.format.equals("MP4", ignoreCase = true) }
            ?: availableSources.firstOrNull()

        // With no playable source nothing is published or saved, but the loading flag is still
        // cleared.
        if (sourceToPlay != null) {
            // Captions are optional; a failed fetch just plays without them
            val captionsResponse = try {
                service.getCaptions(
                    subjectId = playback.item.subjectId,
                    detailPath = playback.item.slug,
                    season = nextEp.se,
                    episode = nextEp.ep
                )
            } catch (e: Exception) { null }

            _movieBoxSeriesPlaying.value = MovieBoxSeriesPlayback(
                playback.item,
                playback.detail,
                nextEp,
                sourceToPlay,
                availableSources,
                captionsResponse
            )
            saveLastWatchedEpisode(playback.item.subjectId, nextEp.se, nextEp.ep)
        }
    } catch (e: Exception) {
        Log.e("MovieBox", "Failed to auto play next episode", e)
    } finally {
        _movieBoxIsLoading.value = false
    }
}
