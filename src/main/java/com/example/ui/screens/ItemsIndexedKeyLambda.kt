/*
 * Builds the key for a list index by passing the index and its element to key.
 */
package com.example.ui.screens

import kotlin.jvm.internal.Lambda

private class ItemsIndexedKeyLambda(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : Lambda<Any>(1), (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
