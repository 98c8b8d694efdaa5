/*
 * Maps an array index to its item's key by applying key.
 */
package com.example.ui.screens

internal class LearnArrayKey<B : Any>(private val key: (B) -> Any, private val items: Array<B>) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        key(items[index])
}
