/*
 * Turns a per-item content-type function into an index-based lookup over items.
 */
package com.example.ui.screens

class CategoryItemContentType(val contentType: (Any?) -> Any?, val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
