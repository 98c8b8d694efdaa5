/*
 * Renders one list row by position. It picks the item from the captured list and passes
 * MovieBoxListItemCard a click action built from that item, the view model and the shared detail
 * and URL states.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.example.data.MovieBoxItem
import com.example.data.StreamingViewModel

internal class MovieBoxListItemContent(
    private val items: List<MovieBoxItem>,
    private val viewModel: StreamingViewModel,
    private val selectedItemForDetail: MutableState<MovieBoxItem?>,
    private val vpsUrlInput: MutableState<String>,
) {
    @Composable
    operator fun LazyItemScope.invoke(position: Int) {
        val item = items[position]
        // The action is remembered per item and view model, so a recomposition reuses the same
        // action object.
        val onClick = remember(item, viewModel) { SelectMovieBoxItemAction(item, viewModel, selectedItemForDetail, vpsUrlInput) }
        MovieBoxListItemCard(item = item, onClick = onClick)
    }
}
