/*
 * Maps a list index to the content type of the item there.
 */
package com.example.ui.screens

class ContentTypeAtIndex(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
