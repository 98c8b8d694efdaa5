/*
 * Handler that launches an animated pager scroll to index and hides the episode browser.
 */
package com.example.ui.screens

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ScrollToEpisodeAction(
    private val coroutineScope: CoroutineScope,
    private val pagerState: PagerState,
    private val index: Int,
    private val showEpisodeBrowserScreen: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        coroutineScope.launch {
            pagerState.animateScrollToPage(index)
        }
        // Set immediately; launch returns without waiting for the scroll to finish.
        showEpisodeBrowserScreen.value = false
    }
}
