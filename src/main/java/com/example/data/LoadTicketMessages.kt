/*
 * Loads a support ticket's messages oldest first, maps them to ChatMessage items and publishes
 * them on the main thread; failures are only logged and leave the previous list in place.
 */
package com.example.data

import com.example.supabase
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun StreamingViewModel.loadTicketMessages(ticketId: String) {
    try {
        val msgs = supabase.postgrest
            .from("support_messages")
            .select {
                filter {
                    eq("ticket_id", ticketId)
                }
                order("created_at", io.github.jan.supabase.postgrest.query.Order.ASCENDING)
            }
            .decodeList<SupabaseSupportMessage>()
        withContext(Dispatchers.Main) {
            val chatMessages = msgs.map { m ->
                ChatMessage(
                    id = m.id ?: java.util.UUID.randomUUID().toString(),
                    text = m.message,
                    isSenderUser = !m.is_staff,
                    timestamp = m.created_at?.take(16)?.replace('T', ' ') ?: ""
                )
            }
            _ticketMessages.value = chatMessages
        }
        android.util.Log.d("Supabase", "Loaded ${msgs.size} messages for ticket $ticketId")
    } catch (e: Exception) {
        android.util.Log.e("Supabase", "Failed to load ticket messages from Supabase", e)
    }
}
