/*
 * Adapts a per-message content-type function to take a list index instead.
 */
package com.example.ui.screens

import com.example.data.ChatMessage

class LobbyListContentTypeAt(
    private val contentType: (ChatMessage) -> Any?,
    private val items: List<ChatMessage>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
