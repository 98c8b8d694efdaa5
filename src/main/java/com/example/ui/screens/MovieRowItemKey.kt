/*
 * Turns an item-based key function into an index-based one by looking up items[index].
 */
package com.example.ui.screens

class MovieRowItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(p1: Int) = key(items[p1])
}
