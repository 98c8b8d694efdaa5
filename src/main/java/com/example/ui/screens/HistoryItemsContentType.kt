package com.example.ui.screens

import com.example.data.ContinueWatchingItem

/** Maps an index to the content type of the history item at that position. */
internal class HistoryItemsContentType(
    private val contentType: (ContinueWatchingItem) -> Any?,
    private val items: List<ContinueWatchingItem>
) : (Int) -> Any? {
    /**
     * An index outside items throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
