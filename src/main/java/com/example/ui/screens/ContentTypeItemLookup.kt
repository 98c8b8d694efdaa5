/*
 * Maps a list index to its item's content type via the stored function; out-of-range indexes
 * throw.
 */
package com.example.ui.screens

private class ContentTypeItemLookup(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
