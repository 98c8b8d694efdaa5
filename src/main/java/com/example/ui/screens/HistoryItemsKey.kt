/*
 * Maps a list index to the key function's result for the history item at that index, which must be
 * in range.
 */
package com.example.ui.screens

import com.example.data.ContinueWatchingItem

internal class HistoryItemsKey(
    private val key: (ContinueWatchingItem) -> Any,
    private val items: List<ContinueWatchingItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
