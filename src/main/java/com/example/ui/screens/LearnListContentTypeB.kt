/*
 * Maps a list index to its item's content type via contentType.
 */
package com.example.ui.screens

internal class LearnListContentTypeB<B : Any>(
    private val contentType: (B) -> Any?,
    private val items: List<B>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
