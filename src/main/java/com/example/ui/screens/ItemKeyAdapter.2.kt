/*
 * Looks up the item at an index and returns its key.
 */
package com.example.ui.screens

private class ItemKeyAdapter(
    private val key: (Any) -> Any?,
    private val items: List<Any>
) {
    operator fun invoke(idx: Int) = key(items[idx])
}
