/*
 * Replaces the view model's YouTube playlist state with the given list.
 */
package com.example.data

internal fun StreamingViewModel.applyYouTubePlaylists(items: List<SupabaseYouTubePlaylistItem>) {
    _youtubePlaylists.value = items
}
