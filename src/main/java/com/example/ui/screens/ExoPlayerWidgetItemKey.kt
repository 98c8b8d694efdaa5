/*
 * Maps an index to its item's key using the supplied function.
 */
package com.example.ui.screens

class ExoPlayerWidgetItemKey(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? {
        return key(items[p1])
    }
}
