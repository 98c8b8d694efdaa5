/*
 * Adapts a per-element content-type function to index-based lookup over a list.
 */
package com.example.ui.screens

private class LearnItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
