/*
 * Adapts a per-element key function to index-based lookup over a list.
 */
package com.example.ui.screens

private class LearnItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
