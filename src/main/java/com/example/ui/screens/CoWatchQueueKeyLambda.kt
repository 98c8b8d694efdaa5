/*
 * Adapts a per-item key function to the index-based key lookup a lazy list uses.
 */
package com.example.ui.screens

internal class CoWatchQueueKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any =
        key(items[index])
}
