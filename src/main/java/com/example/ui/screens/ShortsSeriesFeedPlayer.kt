/*
 * Draws one page of a pager-based shorts feed and a panel that lists a series' episodes. Both
 * composables work on the same PagerState and the same MutableState<Boolean> that controls whether
 * the episode panel is shown. A feed page can open the panel or move the pager forward. The panel
 * can close itself or jump the pager to a chosen episode. Pager moves are suspend calls, so they
 * run in the CoroutineScope passed in.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.ShortEpisode
import com.example.data.ShortSeries
import com.example.data.StreamingViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Both composables set the episode-panel flag through this helper.
 */
fun setBoolean(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readBoolean(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun writeBoolean(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

@Composable
fun PagerScope.shortsPageContent(
    list: List<ShortEpisode>,
    state: PagerState,
    series: ShortSeries,
    enabled: Boolean,
    model: StreamingViewModel,
    scope: CoroutineScope,
    expandedState: MutableState<Boolean>,
    showEpisodesState: MutableState<Boolean>,
    index: Int
) {
    // index must be in 0 until list.size, or this throws IndexOutOfBoundsException.
    val episode = list[index]
    // currentPage is snapshot state read during composition, so this page recomposes when the
    // current page changes.
    val isCurrent = state.currentPage == index
    val onShown = { setBoolean(showEpisodesState, true) }
    // Uses the pager's current page at click time rather than this page's index, and wraps after
    // the last page. With 5 episodes, page 2 goes to 3, and page 4 fails the 4 < 4 check and goes
    // back to 0.
    val onNext: () -> Unit = {
        if (state.currentPage < list.size - 1) {
            // animateScrollToPage is a suspend function, so it has to be launched in the scope.
            scope.launch { state.animateScrollToPage(state.currentPage + 1) }
        } else {
            scope.launch { state.animateScrollToPage(0) }
        }
    }
    ShortsFeedItem(episode, series, isCurrent, false, enabled, model, onShown, onNext)
}

private fun hideBoolean(state: MutableState<Boolean>) {
    setBoolean(state, false)
}

@Composable
fun shortsEpisodeListContent(
    list: List<ShortEpisode>,
    state: PagerState,
    scope: CoroutineScope,
    series: ShortSeries,
    showEpisodesState: MutableState<Boolean>
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF14141E))
            .padding(horizontal = 18.dp, vertical = 8.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                Text(
                    text = series.title,
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = series.category + " \u2022 " + list.size + " Episodes Total",
                    color = Color.LightGray,
                    fontSize = 12.sp
                )
            }
            IconButton(onClick = { setBoolean(showEpisodesState, false) }) {
                Icon(Icons.Filled.Close, contentDescription = null, tint = Color.White)
            }
        }
        Spacer(Modifier.height(14.dp))
        // weight(1f) gives the list all the height left between the header and the bottom spacer,
        // so long lists scroll instead of pushing the spacer off screen.
        LazyColumn(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Labels are 1-based, so index 0 shows "Episode 1". The highlight treats list position
            // i as pager page i.
            itemsIndexed(list) { index, _ ->
                Text(
                    text = "Episode ${index + 1}",
                    color = if (state.currentPage == index) Color.White else Color.LightGray,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            // Jumps straight to the page without animation. Because it is
                            // launched, the panel closes on the next line without waiting for the
                            // scroll.
                            scope.launch { state.scrollToPage(index) }
                            setBoolean(showEpisodesState, false)
                        }
                )
            }
        }
        Spacer(Modifier.height(24.dp))
    }
}
