/*
 * Maps a list index to the key the stored function gives for items[index].
 */
package com.example.ui.screens

private class KeyItemLookup(
    private val key: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
