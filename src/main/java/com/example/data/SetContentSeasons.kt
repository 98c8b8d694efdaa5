package com.example.data

/** Publishes the loaded seasons to the view model's state. */
internal fun setContentSeasons(model: StreamingViewModel, seasons: List<SupabaseContentSeason>) {
    // Replaces the whole seasons list rather than merging into it.
    model._contentSeasons.value = seasons
}
