/*
 * Maps an index to its item's content type using the supplied function.
 */
package com.example.ui.screens

class ExoPlayerWidgetContentType(
    private val contentType: Function1<Any?, Any>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? {
        return contentType(items[p1])
    }
}
