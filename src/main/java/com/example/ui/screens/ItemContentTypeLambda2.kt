/*
 * Turns an index into a content type by applying the function to that list item. Out-of-range
 * indexes throw.
 */
package com.example.ui.screens

import kotlin.jvm.internal.Lambda

class ItemContentTypeLambda2(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
