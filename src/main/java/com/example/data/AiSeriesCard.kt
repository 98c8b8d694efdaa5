/*
 * Holds one series entry; only type and trailerUrl may be omitted, both defaulting to empty
 * strings.
 */
package com.example.data

data class AiSeriesCard(
    val id: String,
    val title: String,
    val posterUrl: String,
    val genre: String,
    val rating: String,
    val networkOrSeason: String,
    val type: String = "",
    val trailerUrl: String = ""
)
