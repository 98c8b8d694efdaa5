/*
 * Zero-argument callback that unlocks the captured movie by id through the engine, then shows a
 * short toast naming the movie's title.
 */
package com.example.ui.screens

import android.content.Context
import android.widget.Toast
import com.example.data.Movie
import com.example.data.SwapnoAiEngine

internal class UnlockMovieAction(
    private val aiEngine: SwapnoAiEngine,
    private val movie: Movie,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        aiEngine.unlockMovie(movie.id)
        Toast.makeText(context, "${movie.title} unlocked", Toast.LENGTH_SHORT).show()
    }
}
