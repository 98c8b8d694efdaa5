/*
 * Turns a per-item key function into an index-based lookup over items.
 */
package com.example.ui.screens

class CategoryItemKey(val key: (Any?) -> Any?, val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
