/*
 * Turns an index into a key by applying the key function to that list item.
 */
package com.example.ui.screens

import kotlin.jvm.internal.Lambda

class ItemKeyLambda2(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
