/*
 * Zero-argument click callback that forwards its captured series to onSeriesClick when invoked.
 */
package com.example.ui.screens

import com.example.data.ShortSeries

internal class ShortsSeriesClickAction(
    private val onSeriesClick: (ShortSeries) -> Unit,
    private val series: ShortSeries
) : Function0<Unit> {
    override fun invoke() {
        onSeriesClick(series)
    }
}
