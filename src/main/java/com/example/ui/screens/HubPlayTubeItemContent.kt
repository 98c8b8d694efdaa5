/*
 * Builds the row lambda for a lazy list of PlayTube downloads, wrapping each item in a
 * swipe-to-dismiss box that can only be dismissed from end to start.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.example.data.PlayTubeDownload
import com.example.data.StreamingViewModel
import com.example.ui.theme.AppColors

/**
 * Each row keeps its own hidden flag, the downloadDismissState callback is rebuilt only when
 * viewModel or item changes, and every index must lie in bounds.
 */
fun HubPlayTubeItemContent(
    items: List<PlayTubeDownload>,
    viewModel: StreamingViewModel,
    appColors: AppColors
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = items[index]
    val isDismissedButActive = remember { mutableStateOf(false) }
    val confirmValueChange = remember(viewModel, item) { downloadDismissState(viewModel, item, isDismissedButActive) }
    val dismissState = rememberSwipeToDismissBoxState(confirmValueChange = confirmValueChange)
    if (!isDismissedButActive.value) {
        // Drawn only while the flag given to downloadDismissState stays false.
        SwipeToDismissBox(
            state = dismissState,
            backgroundContent = downloadDismissBackground,
            enableDismissFromStartToEnd = false,
            content = downloadSwipeContent(appColors, viewModel, item)
        )
    }
}
