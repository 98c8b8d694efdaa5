/*
 * Decides whether a swipe-to-dismiss change on a continue-watching row is accepted.
 */
package com.example.ui.screens

import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.runtime.MutableState

import com.example.data.ContinueWatchingItem
import com.example.data.StreamingViewModel

class DismissStateCallback(private val viewModel: StreamingViewModel, private val item: ContinueWatchingItem, private val dismissed: MutableState<Boolean>) : (SwipeToDismissBoxValue) -> Boolean {
    override fun invoke(it: SwipeToDismissBoxValue): Boolean {
        // Only an end-to-start swipe removes the entry from watch history and marks it dismissed;
        // returning true accepts it, false rejects the rest.
        if (it == SwipeToDismissBoxValue.EndToStart) {
            viewModel.removeWatchHistoryItem(item)
            dismissed.value = true
            return true
        }
        return false
    }
}
