/*
 * Maps a list index to its item's key; an out-of-range index throws.
 */
package com.example.ui.screens

class ItemKeyAt<T : Any>(
    private val key: (T) -> Any?,
    private val items: List<T>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
