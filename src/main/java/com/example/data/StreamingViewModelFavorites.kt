/*
 * Replaces both favorite-id sets in the view model's state in one call.
 */
package com.example.data

internal fun StreamingViewModel.setFavoriteSets(favMovies: Set<String>, favSeries: Set<String>) {
    _favoriteMovies.value = favMovies
    _favoriteSeries.value = favSeries
}
