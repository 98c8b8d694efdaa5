/*
 * Maps a list index to its item's content type through the captured list.
 */
package com.example.ui.screens

class ItemContentTypeAt<T : Any>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
