/*
 * Applies the content-type callback to the item found at an index.
 */
package com.example.ui.screens

private class MaterialItemContentTypeAdapter(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) {
    operator fun invoke(idx: Int) = contentType(items[idx])
}
