/*
 * Maps a list index to the content type computed for the channel at that index.
 */
package com.example.ui.screens

import com.example.data.LiveChannel

class CoWatchLobbyContentType(
    private val contentType: (LiveChannel) -> Any?,
    private val items: List<LiveChannel>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
