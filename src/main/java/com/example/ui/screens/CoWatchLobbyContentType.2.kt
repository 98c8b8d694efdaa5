/*
 * Maps a list index to the content type that contentType computes for the item at that index.
 */
package com.example.ui.screens

class CoWatchLobbyContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
