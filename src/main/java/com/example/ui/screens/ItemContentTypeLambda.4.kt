package com.example.ui.screens

import kotlin.jvm.internal.Lambda

// Maps a lazy list index to the content type of the item at that index.
class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Lambda<Any?>(1), (Int) -> Any? {
    /**
     * Items with equal content types may reuse each other's compositions. The index must be within
     * items.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
