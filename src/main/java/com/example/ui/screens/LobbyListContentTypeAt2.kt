/*
 * Index-based content-type lookup that applies contentType to the item at that index.
 */
package com.example.ui.screens

class LobbyListContentTypeAt2(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
