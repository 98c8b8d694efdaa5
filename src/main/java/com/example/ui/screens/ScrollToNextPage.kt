/*
 * Suspends while animating the pager from currentPage to the next page over a 350 ms FastOutSlowIn
 * tween.
 */
package com.example.ui.screens

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.pager.PagerState

suspend fun scrollToNextPage(pagerState: PagerState) {
    pagerState.animateScrollToPage(
        page = pagerState.currentPage + 1,
        animationSpec = tween(350, easing = FastOutSlowInEasing)
    )
}
