/*
 * Turns a list index into a content type by applying the contentType function to the element at
 * that index; a boxed index that is not a Number fails the cast.
 */
package com.example.ui.screens

import kotlin.jvm.internal.Lambda

class ScheduleTabContentItemsContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : Lambda<Any?>(1), (Any?) -> Any? {
    override fun invoke(index: Any?): Any? {
        return invoke((index as Number).toInt())
    }

    fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
