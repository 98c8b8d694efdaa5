package com.example.ui.screens

import androidx.compose.runtime.Composable

import com.example.data.ShortSeries

/**
 * Item content for the Shorts grid. Clicking a card passes its series to
 * [onSelectSeries] or, when that callback is absent, stores the series
 * as the active series in the player state.
 */
internal class MiniSeriesGridItem(
    private val items: List<ShortSeries>,
    private val onSelectSeries: ((ShortSeries) -> Unit)?,
    private val activeSeriesInPlayer: androidx.compose.runtime.MutableState<ShortSeries?>
) {
    @Composable
    operator fun androidx.compose.foundation.lazy.grid.LazyGridItemScope.invoke(i: Int) {
        val series = items[i]
        // The two click paths are exclusive. When onSelectSeries is supplied, activeSeriesInPlayer
        // is never written.
        MiniDramaCardItem(
            series = series,
            onClick = {
                if (onSelectSeries != null) {
                    onSelectSeries(series)
                } else {
                    // Writing this MutableState makes composables that read activeSeriesInPlayer
                    // recompose with the series.
                    activeSeriesInPlayer.value = series
                }
            }
        )
    }
}
