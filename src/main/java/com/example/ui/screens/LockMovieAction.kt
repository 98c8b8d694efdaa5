/*
 * When invoked, locks the given movie through the engine by its id, then shows a short toast
 * naming the movie's title.
 */
package com.example.ui.screens

import android.content.Context
import android.widget.Toast
import com.example.data.Movie
import com.example.data.SwapnoAiEngine

internal class LockMovieAction(
    private val aiEngine: SwapnoAiEngine,
    private val movie: Movie,
    private val context: Context
) : Function0<Unit> {
    override fun invoke() {
        aiEngine.lockMovie(movie.id)
        Toast.makeText(context, "\uD83D\uDD12 ${movie.title} locked", Toast.LENGTH_SHORT).show()
    }
}
