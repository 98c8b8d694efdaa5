/*
 * Draws one chip of the history filter row from a (key, label) pair picked by index. The chip
 * reads the shared selectedFilter state to decide whether it is highlighted. A click writes the
 * chip's key back into that same state, so every chip recomposes and those whose key equals the
 * new value show as selected.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

/** Renders the filter chip for the filter item at the given index. */
internal class HistoryFilterChipItem(
    private val items: List<Pair<String, String>>,
    private val selectedFilter: MutableState<String>
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // The first element is the filter key compared against the state and the second is the
        // text shown. The index must lie within items.
        val (key, label) = items[index]
        val selected = selectedFilter.value == key
        // remember(key) keeps one click action per key across recompositions. The selected border
        // uses the same colour as the selected container, and unselected chips get a separate
        // border colour. The test tag embeds the key, so key "movies" gives
        // "history_filter_chip_movies".
        FilterChip(
            selected = selected,
            onClick = remember(key) { WatchHistoryFilterAction(key, selectedFilter) },
            label = { HistoryFilterChipLabel(label, selected).Content() },
            colors = FilterChipDefaults.filterChipColors(
                containerColor = Color(0xFF141414),
                labelColor = Color.White.copy(alpha = 0.7f),
                selectedContainerColor = Color(0xFFE50914),
                selectedLabelColor = Color.White
            ),
            border = BorderStroke(
                width = 1.dp,
                color = if (selected) Color(0xFFE50914) else Color(0xFF262626)
            ),
            shape = RoundedCornerShape(10.dp),
            modifier = Modifier.testTag("history_filter_chip_$key")
        )
    }
}
