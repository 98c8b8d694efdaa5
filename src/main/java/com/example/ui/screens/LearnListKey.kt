/*
 * Maps a list index to its item's key via key.
 */
package com.example.ui.screens

internal class LearnListKey<A : Any>(
    private val key: (A) -> Any,
    private val items: List<A>
) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        key(items[index])
}
