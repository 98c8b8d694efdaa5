/*
 * Maps a list index to the key that key computes for the item at that index.
 */
package com.example.ui.screens

class ItemKeyOf10(
    private val key: Function1<Any, Any>,
    private val items: List<Any>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        val obj = items[index]
        return key.invoke(obj)
    }
}
