/*
 * Delegates shorts loading for the view model to fetchShortsFromGateway unchanged.
 */
package com.example.data

internal suspend fun StreamingViewModel.fetchYouTubeGatewayShorts(): List<PlayTubeVideo> {
    return fetchShortsFromGateway()
}
