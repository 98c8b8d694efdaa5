/*
 * Returns key's result for an index and the item found there.
 */
package com.example.ui.screens

class IndexedItemKey(
    private val key: Function2<Int, Any, Any>,
    private val items: List<Any>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
