/*
 * Merges chat messages into the co-watch list and recounts members who have not left.
 */
package com.example.data

internal fun StreamingViewModel.applyCoWatchMessages(
    chatMsgs: List<ChatMessage>,
    dbMembers: List<com.example.data.SupabaseCoWatchMember>
) {
    val combined = (_coWatchMessages.value + chatMsgs)
        .distinctBy { it.id.ifBlank { "${it.text}_${it.timestamp}" } }
    _coWatchMessages.value = combined
    
    // Reports at least one member even when the list is empty.
    _activeRoomMembersCount.value = dbMembers.count { it.left_at == null }.coerceAtLeast(1)
}
