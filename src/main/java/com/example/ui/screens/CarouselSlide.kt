/*
 * Bundles display text, an image URL, an optional Movie and a click callback for one slide.
 */
package com.example.ui.screens

import com.example.data.Movie

/**
 * Callers must pass title, imageUrl, description, category, rating and onClick; every other field
 * has a default.
 */
data class CarouselSlide(
    val id: String = "",
    val title: String,
    val imageUrl: String,
    val description: String,
    val category: String,
    val rating: String,
    val releaseYear: String = "2024",
    val duration: String = "2h 30m",
    val movie: Movie? = null,
    val onClick: () -> Unit
)
