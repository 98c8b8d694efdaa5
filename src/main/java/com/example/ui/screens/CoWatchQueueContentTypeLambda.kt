/*
 * Adapts a per-item content type function to the index-based lookup a lazy list uses.
 */
package com.example.ui.screens

internal class CoWatchQueueContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
