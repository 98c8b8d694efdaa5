/*
 * Toggles whether the given series is a favorite, passing only its id to the view model.
 */
package com.example.ui.screens

import com.example.data.Series
import com.example.data.StreamingViewModel

class ToggleSeriesFavoriteAction(
    private val viewModel: StreamingViewModel,
    private val series: Series
) : Function0<Unit> {

    override fun invoke() {
        viewModel.toggleFavoriteSeries(series.id);
    }
}
