/*
 * Describes one title for display as an immutable record whose colorAccent is a Compose Color, so
 * the model depends on the Compose UI library.
 */
package com.example.data

import androidx.compose.ui.graphics.Color

/**
 * Nine fields have no default; the rest fall back to empty strings, false, 0f, "PG-13" or three
 * fixed review lines.
 */
data class Movie(
    val id: String,
    val title: String,
    val imgUrl: String = "",
    val colorAccent: Color,
    val category: String,
    val rating: Float,
    val duration: String,
    val releaseYear: Int,
    val synopsis: String,
    val cast: List<String>,
    val reviews: List<String> = listOf(
        "A stunning masterpiece!",
        "Absolutely breathtaking visuals.",
        "Storyline was a bit predictable but worth the watch."
    ),
    val progress: Float = 0f,
    val isFavorite: Boolean = false,
    val trailerUrl: String = "",
    val streamUrl: String = "",
    val rated: String = "PG-13",
    val metascore: String = "",
    val imdbVotes: String = "",
    val director: String = "",
    val awards: String = "",
    val boxOffice: String = "",
    val isTrending: Boolean = false
)
