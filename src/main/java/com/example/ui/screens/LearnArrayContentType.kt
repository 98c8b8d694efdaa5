/*
 * Maps an array index to its item's content type via contentType.
 */
package com.example.ui.screens

internal class LearnArrayContentType<B : Any>(
    private val contentType: (B) -> Any?,
    private val items: Array<B>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
