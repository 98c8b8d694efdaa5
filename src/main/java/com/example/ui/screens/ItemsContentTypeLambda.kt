/*
 * Returns the content type for a list index by passing that index's element to contentType.
 */
package com.example.ui.screens

import kotlin.jvm.internal.Lambda

private class ItemsContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Lambda<Any?>(1), (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
