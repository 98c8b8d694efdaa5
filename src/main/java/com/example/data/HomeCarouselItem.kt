/*
 * Holds one home carousel entry: display text, image and stream links, an order value, an active
 * flag and an optional linked Movie.
 */
package com.example.data

/**
 * Every property has a default, so a no-argument instance shows badge PREMIERE, rating 9.0 and
 * year 2024 in both string and Int form.
 */
data class HomeCarouselItem(
    val id: String = "",
    val content_id: String? = null,
    val title: String = "",
    val image: String = "",
    val imageUrl: String = "",
    val backdropUrl: String = "",
    val badge: String = "PREMIERE",
    val synopsis: String = "",
    val category: String = "Blockbuster",
    val rating: String = "9.0",
    val release_year: String = "2024",
    val releaseYear: Int = 2024,
    val duration: String = "2h 00m",
    val streamUrl: String = "",
    val trailerUrl: String = "",
    val order: Int = 0, // Position order in carousel
    val active: Boolean = true,
    val movie: Movie? = null
)
