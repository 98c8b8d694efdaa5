/*
 * Draws the history card for one watched item picked by index. It hands the card a click handler
 * that decides what playing that item means.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.example.data.ContinueWatchingItem
import com.example.data.LiveChannel
import com.example.data.StreamingViewModel
import com.example.ui.theme.AppColors

/** Renders the history card for the item at the given index. */
internal class WatchHistoryItem(
    private val items: List<ContinueWatchingItem>,
    private val appColors: AppColors,
    private val viewModel: StreamingViewModel,
    private val onBack: () -> Unit,
    private val allChannels: State<List<LiveChannel>>,
    private val context: Context
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // The index must be within items, or the list lookup throws.
        val item = items[index]
        // The handler is remembered with all five inputs as keys. A change to any of them, such as
        // a new item or channel state, builds a fresh WatchHistoryItemClick instead of reusing the
        // old one.
        HistoryItemCard(
            item = item,
            appColors = appColors,
            onPlayClick = remember(item, viewModel, onBack, allChannels, context) {
                WatchHistoryItemClick(
                    item,
                    viewModel,
                    onBack,
                    context,
                    allChannels
                )
            }
        )
    }
}
