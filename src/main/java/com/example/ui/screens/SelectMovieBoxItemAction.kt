/*
 * Click handler that marks an item as the one shown in detail, then asks the view model to load
 * its detail using the trimmed URL input and the item's slug.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

import com.example.data.MovieBoxItem
import com.example.data.StreamingViewModel

internal class SelectMovieBoxItemAction(
    private val item: MovieBoxItem,
    private val viewModel: StreamingViewModel,
    private val selectedItemForDetail: MutableState<MovieBoxItem?>,
    private val vpsUrlInput: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        selectedItemForDetail.value = item
        viewModel.loadMovieBoxDetail(vpsUrlInput.value.trim(), item.slug)
    }
}
