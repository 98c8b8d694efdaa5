package com.example.data

import androidx.compose.ui.graphics.Color

/** A title opened from the watch history into the Learn tab's movie/series pages. */
data class MovieData(
    val id: String,
    val title: String,
    val titleBn: String,
    val genre: String,
    val year: String,
    val emoji: String,
    val colorAccent: Color,
    val matchPercentage: Int,
    val posterType: Int,
    val synopsis: String,
    val rating: String,
    val director: String,
    val starring: String,
    val tag1: String,
    val imgUrl: String
)
