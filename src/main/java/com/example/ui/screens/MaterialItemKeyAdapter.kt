/*
 * Applies the key callback to the item found at an index.
 */
package com.example.ui.screens

private class MaterialItemKeyAdapter(
    private val key: (Any) -> Any?,
    private val items: List<Any>
) {
    operator fun invoke(idx: Int) = key(items[idx])
}
