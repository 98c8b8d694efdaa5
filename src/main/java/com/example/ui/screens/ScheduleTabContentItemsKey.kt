/*
 * Turns a list index into an item key by applying the key function to the element at that index.
 */
package com.example.ui.screens

import kotlin.jvm.internal.Lambda

class ScheduleTabContentItemsKey(private val key: (Any?) -> Any?, private val items: List<Any?>) : Lambda<Any?>(1), (Any?) -> Any? {
    override fun invoke(index: Any?): Any? {
        return invoke((index as Number).toInt())
    }

    fun invoke(index: Int): Any? {
        return key.invoke(items[index])
    }
}
