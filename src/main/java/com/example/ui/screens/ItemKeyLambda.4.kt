package com.example.ui.screens

import kotlin.jvm.internal.Lambda

// Maps a lazy list index to the key of the item at that index.
class ItemKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : Lambda<Any>(1), (Int) -> Any {
    /**
     * The index must be within items. Keys must be unique across the list.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
