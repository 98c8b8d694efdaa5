/*
 * Click handler for a list item that sets the detail selection first, then requests that item's
 * detail by slug; the URL is read and trimmed at click time, so later edits to the input apply.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

import com.example.data.MovieBoxItem
import com.example.data.StreamingViewModel

private class SelectMovieBoxItemFromListAction(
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
