/*
 * Turns an index into the content type that contentType computes for the item stored at that
 * index.
 */
package com.example.ui.screens

class ContentTypeOf15(
    private val contentType: Function1<Any, Any?>,
    private val items: List<Any>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        val obj = items[index]
        return contentType.invoke(obj)
    }
}
