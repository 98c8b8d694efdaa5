/*
 * Maps an index, cast from Number, to key(items[index]); out-of-range indices throw.
 */
package com.example.ui.screens

class BadgeItemKeyAdapter(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = invoke((p1 as Number).toInt())

    operator fun invoke(index: Int): Any? = key(items[index])
}
