/*
 * Turns a per-message key function into one taking a list index, via items[index].
 */
package com.example.ui.screens

import com.example.data.ChatMessage

class LobbyListKeyAt(
    private val key: (ChatMessage) -> Any,
    private val items: List<ChatMessage>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
