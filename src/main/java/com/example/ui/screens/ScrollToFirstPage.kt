/*
 * Suspends while animating the pager back to page 0 over 400 ms.
 */
package com.example.ui.screens

import androidx.compose.animation.core.tween
import androidx.compose.foundation.pager.PagerState

suspend fun scrollToFirstPage(pagerState: PagerState) {
    pagerState.animateScrollToPage(
        page = 0,
        animationSpec = tween(400)
    )
}
