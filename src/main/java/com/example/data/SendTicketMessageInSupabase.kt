/*
 * Inserts a non-staff message for a support ticket into Supabase and reads back the stored row. It
 * hands that row to the view model on the main thread, then logs it.
 */
package com.example.data

import android.util.Log
import com.example.supabase
import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun StreamingViewModel.sendTicketMessageInSupabase(ticket: SupportTicket, currentUser: UserInfo, text: String) {
        try {
            val supaMsg = SupabaseSupportMessage(
                ticket_id = ticket.id,
                sender_id = currentUser.id,
                message = text,
                is_staff = false
            )
            // select() makes the insert return the stored row, so the saved message, not the
            // locally built one, is displayed and logged.
            supabase.postgrest.from("support_messages").insert(listOf(supaMsg)) {
                select()
            }.decodeSingle<SupabaseSupportMessage>().also { saved ->
                withContext(Dispatchers.Main) {
                    // The view model receives the row on the main dispatcher, and the log line
                    // below runs only after this call returns.
                    showSentTicketMessage(saved)
                }
                Log.d("Supabase", "Sent ticket message to Supabase: '${saved.message}'")
            }
        } catch (e: Exception) {
            // Failures are logged and passed on to the caller.
            Log.e("Supabase", "Failed to send ticket message to Supabase", e)
            throw e
        }
    }
