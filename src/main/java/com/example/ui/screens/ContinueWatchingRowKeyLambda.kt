/*
 * Adapts a per-item key function into an index-based key lookup over the captured items list.
 */
package com.example.ui.screens

import com.example.data.ContinueWatchingItem

class ContinueWatchingRowKeyLambda(
    private val key: (Any) -> Any,
    private val items: List<ContinueWatchingItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
