package com.example.data

/** Publishes the loaded episodes to the view model's state. */
internal fun setContentEpisodes(model: StreamingViewModel, episodes: List<SupabaseContentEpisode>) {
    // Replaces the whole episodes list rather than merging into it.
    model._contentEpisodes.value = episodes
}
