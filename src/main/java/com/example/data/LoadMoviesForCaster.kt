/*
 * Finds movies linked to a cast name and delivers them through a callback on the main thread. It
 * first matches the view model's cached movies locally, then queries the gateway. Local matches
 * come first in the result, and one shared id set drops duplicates across both sources.
 */
package com.example.data

import android.util.Log

import java.net.URLEncoder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun StreamingViewModel.loadMoviesForCaster(castName: String, onResult: (List<Movie>) -> Unit) {
    val trimmedName = castName.trim()
    val seenIds = mutableSetOf<String>()
    val fetchedMovies = mutableListOf<Movie>()

    // 1. Determine local matches first
    _moviesList.value
        .filter { movie ->
            movie.cast.any { it.contains(trimmedName, ignoreCase = true) } ||
            movie.synopsis.contains(trimmedName, ignoreCase = true) ||
            movie.title.contains(trimmedName, ignoreCase = true) ||
            movie.director.contains(trimmedName, ignoreCase = true)
        }
        .forEach { movie ->
            if (seenIds.add(movie.id)) {
                fetchedMovies.add(movie)
            }
        }

    // 2. Fetch additional matches
    try {
        val encoded = URLEncoder.encode(trimmedName, "UTF-8")
        // The query-parameter endpoint is tried first, and the path-encoded endpoint is used only
        // when that call returns null.
        var root = requestGatewayJson(
            "/api/cast/movies",
            queryParams = mapOf("name" to trimmedName)
        )
        if (root == null) {
            root = requestGatewayJson("/api/cast/$encoded/movies")
        }

        // Either an items or a movies array is accepted, and items wins when both are present.
        val array = root?.optJSONArray("items") ?: root?.optJSONArray("movies")
        if (array != null) {
            for (i in 0 until array.length()) {
                val obj = array.getJSONObject(i)
                val movie = parseJsonToMovie(obj)
                if (seenIds.add(movie.id)) {
                    fetchedMovies.add(movie)
                }
            }
        }
    } catch (e: Exception) {
        // Network and parse failures are only logged, so the local matches are still delivered.
        Log.w("StreamingViewModel", "fetchMoviesForCaster error: ${e.message}")
    }

    // The callback always runs on the main thread, even when the list is empty.
    withContext(Dispatchers.Main) {
        onResult(fetchedMovies)
    }
}
