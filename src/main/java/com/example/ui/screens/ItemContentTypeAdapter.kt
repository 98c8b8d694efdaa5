package com.example.ui.screens

/**
 * Maps a list index to the content type of the item at that index.
 */
class ItemContentTypeAdapter(
    private val contentType: (com.example.data.CoWatchSearchCandidate) -> Any?,
    private val items: List<com.example.data.CoWatchSearchCandidate>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The index must be within items, otherwise this throws IndexOutOfBoundsException.
        return contentType(items[index])
    }
}
