/*
 * Adapts a per-item key function to take a list index instead.
 */
package com.example.ui.screens

class ItemsKeyWrapper(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
