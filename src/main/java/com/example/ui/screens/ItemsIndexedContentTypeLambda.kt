package com.example.ui.screens

import kotlin.jvm.internal.Lambda

private class ItemsIndexedContentTypeLambda(
    private val items: List<Any?>,
) : Lambda<Any?>(1), (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // No content type is set; the lookup only checks the index.
        items[index]
        // Returning null gives every row the same content type.
        return null
    }
}
