package com.example.data

/**
 * The two URLs, year and synopsis default to empty.
 */
data class AiMovieCard(
    val id: String,
    val title: String,
    val posterUrl: String,
    val genre: String,
    val rating: String,
    val videoUrl: String = "",
    val trailerUrl: String = "",
    val year: String = "",
    val synopsis: String = ""
)
