/*
 * Renders one filter chip in a lazy list from a (value, label) pair. Every chip built with the
 * same MutableState shares the selection, and a click writes the chip's value into it, which moves
 * the highlight.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

class WatchPartyFilterChipItem(
    private val items: List<Pair<String, String>>,
    private val selectedFilterDelegate: MutableState<String>
) {

    @Composable
    operator fun invoke(
        parent: LazyItemScope,
        index: Int
    ) {
        val (value, label) = items[index]
        // Two pairs with the same value would both show as selected.
        val isSelected = selectedFilterDelegate.value == value
        // The click lambda is remembered per value, so recomposition reuses it while the value is
        // unchanged.
        Surface(
            color = if (isSelected) {
                Color(4294901845L)
            } else {
                Color(4280426800L)
            },
            shape = RoundedCornerShape(16.dp),
            onClick = remember(value) { { selectedFilterDelegate.value = value } }
        ) {
            WatchPartyFilterChipContent(isSelected = isSelected, label = label)
        }
    }
}
