/*
 * Turns a per-item key function into a lookup by list index; an index outside items throws.
 */
package com.example.ui.screens

class ItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
