/*
 * Appends the referenced reply text as a non-user chat message by copying the message list, adding
 * to the copy and assigning it back.
 */
package com.example.data

import kotlin.jvm.internal.Ref

suspend fun StreamingViewModel.sendUserChatMessageReply(replyText: Ref.ObjectRef<String>) {
        val current = _chatMessages.value.toMutableList()
        current.add(ChatMessage(text = replyText.element, isSenderUser = false))
        _chatMessages.value = current
    }
