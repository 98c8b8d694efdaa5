/*
 * Adds or replaces one content id's config by assigning an updated copy of the view model's config
 * map.
 */
package com.example.data

fun storeMovieScreenConfig(
    viewModel: StreamingViewModel,
    contentId: String,
    config: SupabaseMovieScreenConfig
) {
    val updated = viewModel._movieConfigs.value.toMutableMap()
    updated[contentId] = config
    viewModel._movieConfigs.value = updated
}
