package com.example.ui.screens

/** keyAtIndex adapter: maps an item index to the key of the item at that index. */
internal class KeyAtIndex(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Any?) -> Any? {
    /**
     * Throws ClassCastException unless the argument is a Number; fractional values truncate.
     */
    override operator fun invoke(p1: Any?): Any? = invoke((p1 as Number).toInt())

    operator fun invoke(index: Int): Any? = key(items[index])
}
