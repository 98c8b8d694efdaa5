/*
 * Maps a list index to the key that key gives its item.
 */
package com.example.ui.screens

class ItemKeyAtIndex(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? = key(items[p1])
}
