package com.example.ui.screens

import com.example.data.AiMessage

/** Maps a list index to the key of the item at that position. */
class ItemKeyLookup(
    private val key: (Any) -> Any?,
    private val items: List<AiMessage>,
) : (Int) -> Any? {
    /**
     * The index must be valid for items. The key function receives the element at that position.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
