/*
 * Helpers that animate a Compose pager: one moves forward a single page from the current one over
 * 350 ms with FastOutSlowIn easing, the other returns to page 0 over 400 ms.
 */
package com.example.ui.screens

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.pager.PagerState

suspend fun scrollToNextPage(pagerState: PagerState) {
    pagerState.animateScrollToPage(
        page = pagerState.currentPage + 1,
        animationSpec = tween(durationMillis = 350, easing = FastOutSlowInEasing)
    )
}

suspend fun scrollToFirstPage(pagerState: PagerState) {
    pagerState.animateScrollToPage(
        page = 0,
        animationSpec = tween(durationMillis = 400)
    )
}
