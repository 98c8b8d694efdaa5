package com.example.ui.screens

/**
 * Maps a list index to the key of the item at that index.
 */
class ItemKeyAdapter(
    private val key: (com.example.data.CoWatchSearchCandidate) -> Any,
    private val items: List<com.example.data.CoWatchSearchCandidate>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // Keys must be unique across items, since lazy lists reject duplicate keys.
        return key(items[index])
    }
}
