/*
 * Loads related videos and comments for one video, then publishes them to the view model's state
 * on the main thread. A local pool stands in when the service returns no related videos or a
 * non-cancellation error occurs. The pool is built from cached search, home, curated and short
 * videos, deduplicated by id, excludes the current video and is capped at 15.
 */
package com.example.data

import android.util.Log

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun StreamingViewModel.loadPlayTubeDetails(videoId: String) {
    try {
        // Fetch related videos, then comments
        val relatedVideos = InvidiousService.fetchRelatedVideos(videoId)
        val comments = InvidiousService.fetchVideoComments(videoId).map { json ->
            PlayTubeComment(
                json.optString("author", "User"),
                json.optString("content", ""),
                json.optString("publishedText", "recently"),
                json.optJSONArray("authorThumbnails")?.optJSONObject(0)?.optString("url").orEmpty()
            )
        }

        withContext(Dispatchers.Main) {
            val combinedPool = (_youtubeSearchResults.value + _youtubeHomeVideos.value + curatedHomeFallback + getAuthenticShortVideos())
                .distinctBy { it.id }

            // Set relevant Related Videos
            // The current video is excluded and at most 15 are kept.
            val fallbackRelated = combinedPool.filter { it.id != videoId }.take(15)
            
            _playTubeRelatedVideos.value = if (relatedVideos.isNotEmpty()) relatedVideos else fallbackRelated

            // Set Comments
            if (comments.isNotEmpty()) {
                // An empty comment list leaves the previously shown comments in place.
                _playTubeComments.value = comments
            }
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine stops instead of falling into the generic
        // error path.
        throw e
    } catch (e: Exception) {
        Log.e("PlayTube", "Failed to fetch video details: ${e.message}")
        // On failure only related videos are replaced, and existing comments stay as they are.
        withContext(Dispatchers.Main) {
            val combinedPool = (_youtubeSearchResults.value + _youtubeHomeVideos.value + curatedHomeFallback + getAuthenticShortVideos())
                .distinctBy { it.id }
            _playTubeRelatedVideos.value = combinedPool.filter { it.id != videoId }.take(15)
        }
    }
}
