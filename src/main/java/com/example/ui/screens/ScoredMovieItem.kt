/*
 * Pairs a Movie with an integer score.
 */
package com.example.ui.screens

import com.example.data.Movie

data class ScoredMovieItem(val movie: Movie, val score: Int)
