/*
 * Replaces the view model's short series state with the given list.
 */
package com.example.data

fun StreamingViewModel.setShortSeriesList(liveList: List<ShortSeries>) {
        _shortSeriesList.value = liveList
    }
