/*
 * Fills a lazy list with one grid card per item of the given section; clicking a card runs a
 * selection action that receives the item, the view model and the shared detail and URL states.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.remember
import com.example.data.HomeSection
import com.example.data.MovieBoxItem
import com.example.data.StreamingViewModel

internal class MovieBoxSectionRowContent(
    private val section: HomeSection,
    private val viewModel: StreamingViewModel,
    private val selectedItemForDetail: androidx.compose.runtime.MutableState<MovieBoxItem?>,
    private val vpsUrlInput: androidx.compose.runtime.MutableState<String>
) : (LazyListScope) -> Unit {
    override fun invoke(scope: androidx.compose.foundation.lazy.LazyListScope) {
        // No key is passed, so items are tracked by position; an empty section emits nothing.
        scope.items(section.items) { item ->
            MovieBoxGridCard(
                item = item,
                // Click action is kept until the item or the view model changes
                onClick = remember(item, viewModel) {
                    SelectMovieBoxItemAction(item, viewModel, selectedItemForDetail, vpsUrlInput)
                }
            )
        }
    }
}
