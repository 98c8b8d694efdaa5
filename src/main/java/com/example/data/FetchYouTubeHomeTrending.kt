/*
 * Gives the view model InvidiousService's trending list, passed through unchanged.
 */
package com.example.data

internal suspend fun StreamingViewModel.fetchYouTubeHomeTrending(): List<PlayTubeVideo> {
    return InvidiousService.fetchTrending()
}
