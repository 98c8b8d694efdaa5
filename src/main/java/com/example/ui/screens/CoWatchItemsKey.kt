/*
 * Turns a per-item key function into an index lookup; out-of-range indices throw.
 */
package com.example.ui.screens

import kotlin.jvm.internal.Lambda

class CoWatchItemsKey(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : Lambda<Any>(1), (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
