/*
 * Gives the view model InvidiousService's shorts list, passed through unchanged.
 */
package com.example.data

internal suspend fun StreamingViewModel.fetchYouTubeInvidiousShorts(): List<PlayTubeVideo> {
    return InvidiousService.fetchShorts()
}
