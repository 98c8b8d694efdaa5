/*
 * Maps a list index to its item's content type by calling contentType on items[index].
 */
package com.example.ui.screens

internal class ItemContentTypeLambda(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<*>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
