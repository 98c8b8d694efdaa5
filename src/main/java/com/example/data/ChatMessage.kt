/*
 * Holds one chat message, and most fields fill themselves in when omitted: a random UUID id and
 * the current time as hour, minute and AM/PM in the default locale. The name and colour hex depend
 * on isSenderUser.
 */
package com.example.data

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

data class ChatMessage(
    val id: String = UUID.randomUUID().toString(),
    val text: String,
    val isSenderUser: Boolean = false,
    val timestamp: String = SimpleDateFormat("hh:mm a", Locale.getDefault()).format(Date()),
    val imageUrl: String? = null,
    val user: String = if (isSenderUser) "You" else "Friend",
    val time: String = timestamp,
    val avatar: String = "",
    val isHost: Boolean = false,
    val colorHex: String = if (isSenderUser) "#0084FF" else "#242526",
    val isSystemMessage: Boolean = false,
    val userProfileId: String = ""
)
