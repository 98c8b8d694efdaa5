package com.example.ui.screens

import com.example.data.AiMessage

/** Maps a list index to the content type of the item at that position. */
class ItemContentTypeLookup(
    private val contentType: (Any) -> Any?,
    private val items: List<AiMessage>,
) : (Int) -> Any? {
    /**
     * The index must be valid for items. The content-type function receives the element at that
     * position.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
