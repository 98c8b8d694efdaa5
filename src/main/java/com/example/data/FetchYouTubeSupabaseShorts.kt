/*
 * Delegates shorts loading for the view model to fetchShortsFromSupabase unchanged.
 */
package com.example.data

internal suspend fun StreamingViewModel.fetchYouTubeSupabaseShorts(): List<PlayTubeVideo> {
    return fetchShortsFromSupabase()
}
