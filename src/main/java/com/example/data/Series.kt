/*
 * Holds one series' display data and its episodes grouped by season number. Optional metadata,
 * such as rating text, director, release year and trailer URL, falls back to fixed defaults.
 */
package com.example.data

import androidx.compose.ui.graphics.Color

/**
 * episodes flattens the map again on every access, following the map's iteration order, so an
 * empty map gives an empty list.
 */
data class Series(
    val id: String,
    val title: String,
    val imgUrl: String = "",
    val colorAccent: Color,
    val category: String,
    val rating: Float,
    val seasonsCount: Int,
    val synopsis: String,
    val cast: List<String>,
    val episodesBySeason: Map<Int, List<Episode>>,
    val isFavorite: Boolean = false,

    // IMDb-style metadata
    val rated: String = "TV-MA",
    val metascore: String = "",
    val imdbVotes: String = "",
    val director: String = "",
    val awards: String = "",
    val releaseYear: Int = 2024,

    // Trailer video URL
    val trailerUrl: String = ""
) {
    // All episodes across every season
    val episodes: List<Episode>
        get() = episodesBySeason.values.flatten()
}
