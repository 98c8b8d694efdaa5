package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.example.data.MovieBoxItem
import com.example.data.StreamingViewModel
import kotlin.jvm.functions.Function4

/**
 * Renders one row of a lazy list. position indexes items directly, so it must be a valid index.
 */
private class MovieBoxListItemContent(
    private val items: List<MovieBoxItem>,
    private val viewModel: StreamingViewModel,
    private val selectedItemForDetail: MutableState<MovieBoxItem?>,
    private val vpsUrlInput: MutableState<String>,
) : Function4<LazyItemScope, Int, Composer?, Int, Unit> {
    override fun invoke(
        `$this$items`: LazyItemScope,
        position: Int,
        `$composer`: Composer?,
        `$dirty`: Int,
    ) {
        val item = items[position]
        // Rebuilt only when item or viewModel changes. The two MutableState holders are captured
        // but are not keys.
        val onClick = remember(item, viewModel) { MovieBoxItemDetailClick(item, viewModel, selectedItemForDetail, vpsUrlInput) }
        MovieBoxListItemCard(item = item, onClick = onClick, `$composer` = `$composer`)
    }
}
