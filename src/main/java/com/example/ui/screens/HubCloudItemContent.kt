/*
 * Builds the row lambda for a lazy list of cloud download items, wrapping each item in a
 * swipe-to-dismiss box that can only be dismissed from end to start.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.example.data.CloudDownloadItem
import com.example.data.Movie
import com.example.data.StreamingViewModel
import com.example.ui.theme.AppColors

/**
 * Items are read by index, so every index must lie in bounds; the callback from cloudDismissState
 * is rebuilt only when viewModel or item changes.
 */
fun HubCloudItemContent(
    items: List<CloudDownloadItem>,
    viewModel: StreamingViewModel,
    appColors: AppColors,
    activeDownloadedMoviePlayerDelegate: MutableState<Movie?>
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = items[index]
    val isDismissedButActive = remember { mutableStateOf(false) }
    val confirmValueChange = remember(viewModel, item) { cloudDismissState(viewModel, item, isDismissedButActive) }
    val dismissState = rememberSwipeToDismissBoxState(confirmValueChange = confirmValueChange)
    if (!isDismissedButActive.value) {
        // Once the flag handed to cloudDismissState becomes true, this row draws nothing.
        SwipeToDismissBox(
            state = dismissState,
            backgroundContent = cloudDismissBackground,
            enableDismissFromStartToEnd = false,
            content = cloudItemSwipeContent(viewModel, item, appColors, activeDownloadedMoviePlayerDelegate)
        )
    }
}
