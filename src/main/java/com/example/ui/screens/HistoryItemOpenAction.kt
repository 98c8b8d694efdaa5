/*
 * Wraps opening a continue-watching entry in a no-argument click handler that captures its inputs
 * and forwards them to openHistoryItem when invoked.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.runtime.State
import com.example.data.ContinueWatchingItem
import com.example.data.LiveChannel
import com.example.data.StreamingViewModel

private fun HistoryItemOpenAction(
    item: ContinueWatchingItem,
    viewModel: StreamingViewModel,
    onBack: () -> Unit,
    context: Context,
    allChannels: State<List<LiveChannel>>
): () -> Unit = {
    openHistoryItem(viewModel, onBack, context, allChannels, item)
}
