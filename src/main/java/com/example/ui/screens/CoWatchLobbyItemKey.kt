/*
 * Maps a list index to the key computed for the channel at that index.
 */
package com.example.ui.screens

import com.example.data.LiveChannel

class CoWatchLobbyItemKey(
    private val key: (LiveChannel) -> Any,
    private val items: List<LiveChannel>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
