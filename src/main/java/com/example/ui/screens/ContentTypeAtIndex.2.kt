package com.example.ui.screens

/** contentTypeAtIndex adapter; see [KeyAtIndex] for how this works. */
internal class ContentTypeAtIndex(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Any?) -> Any? {
    override operator fun invoke(p1: Any?): Any? = invoke((p1 as Number).toInt())

    /**
     * An index outside items throws IndexOutOfBoundsException before contentType is called.
     */
    operator fun invoke(index: Int): Any? = contentType(items[index])
}
