package com.example.data

import java.util.UUID

@Suppress("LocalVariableName")
internal suspend fun StreamingViewModel.addTicketMessage(created: SupabaseSupportMessage) {
    // Time keeps 16 characters, so yyyy-MM-ddTHH:mm:ss becomes yyyy-MM-dd HH:mm; a missing id gets
    // a random UUID.
    val ticketMsg = ChatMessage(
        id = created.id ?: UUID.randomUUID().toString(),
        text = created.message,
        isSenderUser = true,
        time = created.created_at?.take(16)?.replace('T', ' ') ?: ""
    )

    _ticketMessages.value = _ticketMessages.value + ticketMsg
}
