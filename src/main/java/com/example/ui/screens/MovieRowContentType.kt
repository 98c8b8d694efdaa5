/*
 * Turns an item-based contentType function into an index-based one by looking up items[index].
 */
package com.example.ui.screens

class MovieRowContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(p1: Int) = contentType(items[p1])
}
