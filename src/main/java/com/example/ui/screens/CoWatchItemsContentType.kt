/*
 * Adapts a per-item content-type function into an index lookup over a fixed item list.
 */
package com.example.ui.screens

import kotlin.jvm.internal.Lambda

class CoWatchItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Lambda<Any?>(1), (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
