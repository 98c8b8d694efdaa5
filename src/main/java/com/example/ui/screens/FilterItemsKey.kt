/*
 * Maps a list index to the key function's result for the filter pair at that index.
 */
package com.example.ui.screens

internal class FilterItemsKey(
    private val key: (Pair<String, String>) -> Any,
    private val items: List<Pair<String, String>>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
