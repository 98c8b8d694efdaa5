/*
 * Turns an index into the content-type callback's result for that item.
 */
package com.example.ui.screens

private class FilterItemContentTypeAdapter(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) {
    operator fun invoke(idx: Int) = contentType(items[idx])
}
