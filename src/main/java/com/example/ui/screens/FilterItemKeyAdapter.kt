/*
 * Turns an index into the key callback's result for that item.
 */
package com.example.ui.screens

private class FilterItemKeyAdapter(
    private val key: (Any) -> Any?,
    private val items: List<Any>
) {
    operator fun invoke(idx: Int) = key(items[idx])
}
