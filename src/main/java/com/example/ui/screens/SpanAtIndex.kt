package com.example.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/** span lambda adapter for the Shorts grid; see [KeyAtIndex]. */
internal class SpanAtIndex(
    private val span: LazyGridItemSpanScope.(Any?) -> GridItemSpan,
    private val items: List<Any?>,
) {
    /**
     * span receives the item at p2, not the index. An out-of-range p2 throws before span runs.
     */
    operator fun invoke(p1: LazyGridItemSpanScope, p2: Int): GridItemSpan = span(p1, items[p2])
}
