/*
 * Looks up the item at an index and returns its content type.
 */
package com.example.ui.screens

private class ItemContentTypeAdapter(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) {
    operator fun invoke(idx: Int) = contentType(items[idx])
}
