/*
 * Maps a list index to its item's key through the supplied function.
 */
package com.example.ui.screens

class NetflixCustomPlayerSecondItemsKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
