/*
 * Uses the same check as ensureMovieBoxHomeLoaded: it loads home only when the response is null or
 * has no sections.
 */
package com.example.ui.screens

suspend fun ensureMovieBoxHomeLoadedAtSecondSite(
    viewModel: com.example.data.StreamingViewModel,
    movieBoxHomeResponse: androidx.compose.runtime.State<com.example.data.HomeResponse?>
) {
    if (movieBoxHomeResponse.value == null || movieBoxHomeResponse.value?.sections.isNullOrEmpty()) {
        viewModel.connectAndLoadMovieBoxHome()
    }
}
