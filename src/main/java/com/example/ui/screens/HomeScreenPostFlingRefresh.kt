/*
 * Forces reloads of the home layout and the movies, then steps refreshProgressPage from 1 to 5. It
 * clears both loading flags and eases pullDistance back to zero over 400 ms.
 */
package com.example.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import com.example.data.StreamingViewModel
import kotlinx.coroutines.delay

// Pull-to-refresh after a fling: reloads data, steps the progress page, then animates the pull back to zero.
internal suspend fun postFlingRefresh(
    viewModel: StreamingViewModel,
    refreshProgressPage: MutableState<Int>,
    isRefreshing: MutableState<Boolean>,
    isInitialLoading: MutableState<Boolean>,
    pullDistance: MutableState<Float>,
) {
    viewModel.loadDynamicHomeLayout(forceRefresh = true)
    viewModel.loadMoviesFromGateway(forceRefresh = true)
    // Each page shows after a fixed 450 ms delay, so page 5 arrives at about 2.25 s.
    for (i in 1..5) {
        delay(450)
        refreshProgressPage.value = i
    }
    isRefreshing.value = false
    isInitialLoading.value = false
    // Starting from the current pull value keeps the bounce from jumping.
    val bouncePull = Animatable(pullDistance.value)
    bouncePull.animateTo(0f, animationSpec = tween(400)) {
        pullDistance.value = this.value
    }
}
