/*
 * Index-based key lookup that applies key to the item at that index.
 */
package com.example.ui.screens

class LobbyListKeyAt2(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
