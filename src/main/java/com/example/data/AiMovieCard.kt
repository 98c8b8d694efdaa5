package com.example.data

/**
 * Every field is required, with no defaults, even for the two URLs.
 */
data class AiMovieCard(
    val id: String,
    val title: String,
    val posterUrl: String,
    val genre: String,
    val rating: String,
    val videoUrl: String,
    val trailerUrl: String
)
