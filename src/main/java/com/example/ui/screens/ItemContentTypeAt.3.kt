/*
 * Maps a list index to that movie's content type through the supplied function.
 */
package com.example.ui.screens

internal class ItemContentTypeAt(private val contentType: (com.example.data.Movie) -> Any?, private val items: List<com.example.data.Movie>) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
