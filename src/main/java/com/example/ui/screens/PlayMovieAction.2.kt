/*
 * Opens a movie by selecting it in the view model and switching to the home tab, then hides the
 * dialog held by showMyListDialogState and toasts the title.
 */
package com.example.ui.screens

import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.data.MainTab
import com.example.data.Movie
import com.example.data.StreamingViewModel

class PlayMovieAction(
    private val viewModel: StreamingViewModel,
    private val movie: Movie,
    private val context: android.content.Context,
    private val isBn: Boolean,
    private val showMyListDialogState: MutableState<Boolean>
) : Function0<Unit> {

    override fun invoke() {
        viewModel.selectMovie(movie)
        viewModel.selectTab(MainTab.HOME)
        showMyListDialogState.value = false
        val prefix = if (isBn) "মুভি চলছে: " else "Playing movie: "
        // With isBn false and title Night Train, the toast reads Playing movie: Night Train.
        Toast.makeText(context, "$prefix${movie.title}", Toast.LENGTH_SHORT).show()
    }
}
