package com.example.ui.screens

/** Maps an index to the key of the item at that index. */
class NetflixCustomPlayerItemsKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * An index outside items throws, and key must never return null.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
