/*
 * Opens an AI series card in the player when it maps to a catalog series. Otherwise it shows the
 * card's trailer by setting the shared trailer title and URL.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.data.AiSeriesCard
import com.example.data.Series
import com.example.data.StreamingViewModel

internal class SeriesCardPlayListener(
    private val viewModel: StreamingViewModel,
    private val catalogSeries: State<List<Series>>,
    private val directPlayerSeries: MutableState<Series?>,
    private val selectedTrailerTitle: MutableState<String?>,
    private val selectedTrailerUrl: MutableState<String?>,
) : (AiSeriesCard) -> Unit {

    override fun invoke(seriesCard: AiSeriesCard) {
        // The whole list is searched by id first. Only if that finds nothing does the title search
        // run, which accepts an exact or substring match ignoring case, e.g. card "Dark" matches
        // "Dark Matter". A blank card title matches the first series.
        val matched = catalogSeries.value.firstOrNull { series ->
            seriesCard.id.isNotBlank() && series.id == seriesCard.id
        } ?: catalogSeries.value.firstOrNull { series ->
            series.title.equals(seriesCard.title, ignoreCase = true) ||
                series.title.contains(seriesCard.title, ignoreCase = true)
        }
        if (matched != null) {
            viewModel.selectSeries(matched)
            directPlayerSeries.value = matched
        } else {
            // With no match, only the trailer states change and the player series is left as it
            // was.
            selectedTrailerTitle.value = seriesCard.title
            selectedTrailerUrl.value = seriesCard.trailerUrl
        }
    }
}
