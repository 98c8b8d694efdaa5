/*
 * Renders one swipe-to-dismiss row for a continue-watching entry in a lazy list, picked by index.
 * A remembered flag records the dismissal, and a callback built per view model and item decides
 * whether a swipe is confirmed. Once the flag is set, the row renders nothing.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import com.example.data.ContinueWatchingItem
import com.example.data.StreamingViewModel

class DownloadsHistoryHubItem(
    private val items: List<ContinueWatchingItem>,
    private val viewModel: StreamingViewModel,
    private val onBack: () -> Unit,
    private val allChannelsDelegate: State<List<com.example.data.LiveChannel>>,
    private val context: android.content.Context,
    private val appColors: com.example.ui.theme.AppColors
) {
    @Composable
    fun invoke(conf: LazyItemScope, idx: Int) {
        val item = items[idx]
        val isDismissed = remember { mutableStateOf(false) }
        val onDismiss = remember(viewModel, item) { 
            DismissStateCallback(viewModel, item, isDismissed)
        }
        // Wrapping the callback in rememberUpdatedState lets the swipe state's lambda, which is
        // captured once, always call the newest callback.
        val currentOnDismiss = rememberUpdatedState(onDismiss)
        val dismissState = androidx.compose.material3.rememberSwipeToDismissBoxState(
            confirmValueChange = { currentOnDismiss.value(it) }
        )
        
        // This return comes after every remembered call above, so the same calls run in the same
        // order on each recomposition.
        if (isDismissed.value) return

        androidx.compose.material3.SwipeToDismissBox(
            state = dismissState,
            backgroundContent = DownloadsHistoryDismissBackground,
            enableDismissFromStartToEnd = false,
            content = { SwipeRowContent(viewModel, onBack, allChannelsDelegate, context, item, appColors) })
    }
}
